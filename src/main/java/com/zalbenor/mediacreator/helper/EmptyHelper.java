/*
 * An empty package-private class with no members or behaviour.
 */
package com.zalbenor.mediacreator.helper;

@SuppressWarnings("unused")
class EmptyHelper {
}
