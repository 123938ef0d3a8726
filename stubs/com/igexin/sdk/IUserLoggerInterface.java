/*
 * Stand-in for the Getui push SDK's logger interface (com.igexin.sdk), which no registry here
 * serves.
 */
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String message);
}
