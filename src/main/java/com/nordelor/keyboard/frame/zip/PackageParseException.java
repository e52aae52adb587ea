package com.nordelor.keyboard.frame.zip;

/**
 * Thrown when a downloaded package file cannot be read as a resource package.
 */
public class PackageParseException extends Exception {
    public PackageParseException(String message) {
        super(message);
    }

    public PackageParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
