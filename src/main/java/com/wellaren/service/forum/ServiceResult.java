/*
 * ForumManager builds it; a fresh instance means failure with nothing to show.
 */
package com.wellaren.service.forum;

/** A forum server answer: success, its data, and the server's message. */
public final class ServiceResult<T> {
    public boolean success;
    public T data;
    public String message;
}
