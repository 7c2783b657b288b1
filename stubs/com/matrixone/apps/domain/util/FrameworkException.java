// Stand-in for the host platform's checked framework exception.
package com.matrixone.apps.domain.util;

public class FrameworkException extends Exception {

    public FrameworkException(String message) {
        super(message);
    }
}
