/*
 * Names the two deployment targets; the active one picks the client id sent with token requests.
 */
package lk.slt.selfcare.util

enum class Environment {
    STAGING,
    PRODUCTION
}
