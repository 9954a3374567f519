/*
 * Declares an empty package-private class with no members.
 */
package com.melvovio.app.modules.form;

class FormHelper {
}
