/*
 * Declares an empty callback interface that asks implementers for no methods.
 */
package com.zalbenor.mediacreator.media;

public interface PlayerCallback {

}
