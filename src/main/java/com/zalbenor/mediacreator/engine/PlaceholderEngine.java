/*
 * Declares a package-private class with no fields or methods.
 */
package com.zalbenor.mediacreator.engine;

class PlaceholderEngine {
}
