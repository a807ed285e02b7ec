/*
 * A plain AppCompat button that also carries a data package and an active flag, both set by
 * whoever uses it.
 */
package lk.slt.selfcare.util.component

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

import lk.slt.selfcare.model.dto.DataPackageDTO

class DataPackageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatButton(context, attrs) {

    var dataPackage: DataPackageDTO? = null
    var isActive = false
}
