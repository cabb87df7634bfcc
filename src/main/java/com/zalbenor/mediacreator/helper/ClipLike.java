package com.zalbenor.mediacreator.helper;

/**
 * 一个接口，代表两个子类，{@link ClipSequenceInfo}和{@link ClipInfo}
 */
public interface ClipLike {
}
