/*
 * A package-private class in the rating package with no members.
 */
package com.melvovio.app.modules.rating;

class PlaceholderModuleListener {

}
