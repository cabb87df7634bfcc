/*
 * Empty package-private class with no fields or methods.
 */
package com.zalbenor.mediacreator.activity.album.worker;

class PlaceholderTask {
}
