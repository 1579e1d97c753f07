/*
 * Maps three statuses to their numeric codes; value() returns the code, e.g. NOT_FOUND gives 404.
 */
package org.zenritec.sdk.toolkit.http;

public enum HttpResponseStatusEnum {

    OK(200), CREATED(201), NOT_FOUND(404);

    private final int value;

    HttpResponseStatusEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
