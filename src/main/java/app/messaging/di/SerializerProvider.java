/*
 * Supplies Serializer objects. Each get call creates a new Serializer, while InstanceHolder keeps
 * one shared provider instance.
 */
package app.messaging.di;

import javax.inject.Provider;

import serialization.Serializer;

public final class SerializerProvider implements Provider {

    public SerializerProvider() {
    }

    @Override
    public Object get() {
        return new Serializer();
    }

    public static final class InstanceHolder {
        public static final SerializerProvider INSTANCE = new SerializerProvider();
    }
}
