/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package app.messaging.di;

public class ModuleStub {}
