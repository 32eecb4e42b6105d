/*
 * Declares an empty class with no fields or methods.
 */
package com.fenvatia.im.controller;

public class Verification {
}
