/*
 * Declares a subclass of BaseUpdateInfo that adds no fields or methods.
 */
package com.bellevex.update;

public class ExtendedUpdateInfo extends BaseUpdateInfo {
}
