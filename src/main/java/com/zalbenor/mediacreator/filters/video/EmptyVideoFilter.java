/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zalbenor.mediacreator.filters.video;

class EmptyVideoFilter {
}
