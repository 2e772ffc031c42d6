/*
 * Declares an empty class with no members or behaviour.
 */
package com.CallaVan.CallaVan.ui.activity.base;

public class Placeholder {

}
