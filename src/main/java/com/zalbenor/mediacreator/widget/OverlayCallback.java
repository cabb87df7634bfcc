/*
 * Declares an interface with no methods, so implementing it adds no behaviour.
 */
package com.zalbenor.mediacreator.widget;

public interface OverlayCallback {
}
