/*
 * Declares an empty singleton object, visible only within its module.
 */
package com.zenleno.www.utility

internal object Constants {

}
