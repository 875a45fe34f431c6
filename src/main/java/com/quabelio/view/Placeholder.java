/*
 * Declares an empty class with no fields or methods.
 */
package com.quabelio.view;

class Placeholder {
}
