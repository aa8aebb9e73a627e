/*
 * Builds the messaging dependency graph by hand from a context, an item list and a configuration,
 * and serves parts of it through the MessagingComponent getters. initialize wires the providers in
 * dependency order. The context feeds Picasso, Resources, ChatPreferences, MessagingEvents and
 * AttachmentStore, and the events feed MessageBuffer. Resources, items, configuration and buffer
 * feed the controller, and the controller feeds the view model. Most factories are wrapped in
 * di.CachingProvider unless they already are one. Context, items and configuration are held in
 * di.ValueProvider.
 */
package app.messaging.di;

import android.content.Context;
import android.content.res.Resources;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

import javax.inject.Provider;

import storage.AttachmentStore;

public final class MessagingComponentImpl implements MessagingComponent {
	public Provider<ChatConfig> chatConfigHolderProvider;
	public Provider<Context> contextProvider;
	public Provider<zendesk.classic.messaging.MessagingViewModel> viewModelProvider;
	public Provider<zendesk.classic.messaging.MessagingController> presenterProvider;
	public Provider<List<zendesk.classic.messaging.MessagingItem>> itemsProvider;
	public Provider<zendesk.classic.messaging.MessagingConfiguration> configProvider;
	public Provider<MessageBuffer> messageBufferProvider;
	public Provider<zendesk.classic.messaging.MessagingEvents> messagingEventsProvider;
	public Provider<Resources> resourcesProvider;
	public Provider<Picasso> picassoProvider;
	public Provider<ChatPreferences> chatPreferencesProvider;
	public Provider<AttachmentStore> attachmentStoreProvider;
    
    public final zendesk.classic.messaging.MessagingConfiguration config;

    /**
     * config must be assigned before initialize runs, because initialize reads this.config instead
     * of taking it as a parameter.
     */
    public MessagingComponentImpl(Context contextArg, List<zendesk.classic.messaging.MessagingItem> itemsArg, zendesk.classic.messaging.MessagingConfiguration configArg, androidx.activity.m_2 attachmentDependencyArg) {
        this.config = configArg;
        this.initialize(contextArg, itemsArg, attachmentDependencyArg);
    }

    // Wraps each factory in a caching provider unless it already is one.
    private void initialize(final Context contextArg, final List<zendesk.classic.messaging.MessagingItem> itemsArg, final androidx.activity.m_2 attachmentDependencyArg) {

        // A null context, item list or configuration throws NullPointerException with "instance
        // cannot be null" before any provider that needs it is built.
        Objects.requireNonNull(contextArg, "instance cannot be null");
        this.contextProvider = new di.ValueProvider<>(contextArg);
        // Type 1 makes ProviderFactory build a Picasso from the context. Type 2 on
        // ResourceProviderFactory returns context.getResources().
        Provider picassoFactory = new ProviderFactory(this.contextProvider, 1);
        this.picassoProvider = !(picassoFactory instanceof di.CachingProvider) ? new di.CachingProvider<>(picassoFactory) : picassoFactory;
        Provider resourcesFactory = new ResourceProviderFactory(this.contextProvider, 2);
        this.resourcesProvider = !(resourcesFactory instanceof di.CachingProvider) ? new di.CachingProvider<>(resourcesFactory) : resourcesFactory;

        Objects.requireNonNull(itemsArg, "instance cannot be null");
        this.itemsProvider = new di.ValueProvider<>(itemsArg);
        Objects.requireNonNull(this.config, "instance cannot be null");
        this.configProvider = new di.ValueProvider<>(this.config);
        // This provider is not wrapped in di.CachingProvider, so each get on it builds a new
        // ChatPreferences from the context.
        this.chatPreferencesProvider = new ProviderFactory(this.contextProvider, 2);
        // The buffer below is built on this same cached events provider, so the buffer and
        // messagingEventsProvider see one events object.
        Provider eventsFactory = new MessagingEventsProvider(this.contextProvider, this.chatPreferencesProvider);
        if (!(eventsFactory instanceof di.CachingProvider)) {
            eventsFactory = new di.CachingProvider<>(eventsFactory);
        }
        this.messagingEventsProvider = eventsFactory;
        // Type 1 makes ResourceProviderFactory build a MessageBuffer from the events value. It
        // receives eventsFactory after wrapping, not the raw MessagingEventsProvider.
        Provider bufferFactory = new ResourceProviderFactory(eventsFactory, 1);
        if (!(bufferFactory instanceof di.CachingProvider)) {
            bufferFactory = new di.CachingProvider<>(bufferFactory);
        }
        this.messageBufferProvider = bufferFactory;
        // The controller takes the resources, items, configuration and wrapped buffer providers.
        // All four must be assigned by now, so this line has to follow the buffer and resources
        // setup.
        Provider controllerFactory = new MessagingControllerProvider(this.resourcesProvider, this.itemsProvider, this.configProvider, bufferFactory);
        if (!(controllerFactory instanceof di.CachingProvider)) {
            controllerFactory = new di.CachingProvider<>(controllerFactory);
        }
        this.presenterProvider = controllerFactory;

	    // MiscProvider type 2 falls to its default branch, which wraps the controller value in a
	    // new MessagingViewModel. Type 1 below builds an AttachmentStore from the context.
	    Provider viewModelFactory = new MiscProvider(controllerFactory, 2);
	    this.viewModelProvider = !(viewModelFactory instanceof di.CachingProvider) ? new di.CachingProvider<>(viewModelFactory) : viewModelFactory;
	    Provider attachmentStoreFactory = new MiscProvider(this.contextProvider, 1);
	    this.attachmentStoreProvider = !(attachmentStoreFactory instanceof di.CachingProvider) ? new di.CachingProvider<>(attachmentStoreFactory) : attachmentStoreFactory;
	    // This instance comes from ModuleProviders rather than being built here, so the instanceof
	    // check keeps it unchanged if it already is a di.CachingProvider.
	    Provider chatConfigFactory = ModuleProviders.InstanceHolder.INSTANCE;
	    this.chatConfigHolderProvider = !(chatConfigFactory instanceof di.CachingProvider) ? new di.CachingProvider<>(chatConfigFactory) : chatConfigFactory;
    }

    @Override
    public ChatConfig getChatConfig() {
        return chatConfigHolderProvider.get();
    }

    @Override
    public zendesk.classic.messaging.MessagingViewModel getViewModel() {
        return viewModelProvider.get();
    }

    @Override
    public Resources getResources() {
        return resourcesProvider.get();
    }

    @Override
    public Picasso getPicasso() {
        return picassoProvider.get();
    }

    @Override
    public zendesk.classic.messaging.MessagingConfiguration getConfig() {
        // Returns the constructor argument itself, not a value read through configProvider.
        return config;
    }

    @Override
    public AttachmentStore getAttachmentStore() {
        return attachmentStoreProvider.get();
    }
}
