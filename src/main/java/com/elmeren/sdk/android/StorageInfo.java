package com.elmeren.sdk.android;

/**
 * Free and total bytes of the data partition; a null field means the size was not valid.
 */
class StorageInfo {
    /**
     * Boxed so that null can mark a size that was not valid.
     */
    final Long free;
    final Long total;

    StorageInfo(Long free, Long total) {
        this.free = free;
        this.total = total;
    }
}
