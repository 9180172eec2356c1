// Stand-in for AWS Amplify's result/error callback.
package com.amplifyframework.core;

public interface Consumer<T> {

    void accept(T value);
}
