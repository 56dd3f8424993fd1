/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.brasanor.alarmclock;

public final class EmptyResourceHolder {}
