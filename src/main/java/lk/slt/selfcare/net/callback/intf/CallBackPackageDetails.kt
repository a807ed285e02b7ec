/*
 * Listener pair for package-details results: a PackageDetails on success, an ErrorResponse on
 * error.
 */
package lk.slt.selfcare.net.callback.intf

import lk.slt.selfcare.model.dao.ErrorResponse
import lk.slt.selfcare.model.datapackage.PackageDetails

interface CallBackPackageDetails {

    fun onPackageDetailsSuccess(packageDetails: PackageDetails)

    fun onPackageDetailsError(error: ErrorResponse)

}
