/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.wellenor.androidapp.Instructions;

public class Instructions {
}
