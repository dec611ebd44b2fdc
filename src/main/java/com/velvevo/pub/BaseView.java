package com.velvevo.pub;

/**
 * What a presenter's view hears around a request. Every hook does nothing unless overridden.
 * A Java interface, so that views may override fail with a nullable or a non-null Throwable.
 */
public interface BaseView {

    default void before() {}

    default void after() {}

    default void fail(Throwable throwable) {}

    default void success() {}

    default void dismiss() {}
}
