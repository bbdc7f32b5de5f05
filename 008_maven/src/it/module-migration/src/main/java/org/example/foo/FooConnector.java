package org.example.foo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.api.annotations.Config;
import org.mule.api.annotations.Connector;
import org.mule.api.annotations.MetaDataScope;
import org.mule.api.annotations.OnException;
import org.mule.api.annotations.Paged;
import org.mule.api.annotations.Processor;
import org.mule.api.annotations.ReconnectOn;
import org.mule.api.annotations.Source;
import org.mule.api.annotations.display.FriendlyName;
import org.mule.api.annotations.display.Placement;
import org.mule.api.annotations.lifecycle.Start;
import org.mule.api.annotations.lifecycle.Stop;
import org.mule.api.annotations.param.Default;
import org.mule.api.annotations.param.Literal;
import org.mule.api.annotations.param.MetaDataKeyParam;
import org.mule.api.annotations.param.MetaDataKeyParamAffectsType;
import org.mule.api.annotations.param.MetaDataStaticKey;
import org.mule.api.annotations.param.Optional;
import org.mule.api.callback.SourceCallback;
import org.mule.streaming.PagingConfiguration;
import org.mule.streaming.ProviderAwarePagingDelegate;

/**
 * Greets people and lists the users of the Foo service.
 */
@Connector(name = "foo", friendlyName = "Foo")
@OnException(handler = FooHandler.class)
@MetaDataScope(FooCategory.class)
public class FooConnector {

    @Config
    private ConnectorConfig config;

    private boolean started;

    @Start
    public void init() {
        started = true;
    }

    @Stop
    public void shutdown() {
        started = false;
    }

    /**
     * Greets a person.
     *
     * @param name who to greet
     * @param greeting the word to greet with
     * @param message what follows the greeting
     * @return the greeting
     */
    @Processor
    @OnException(handler = FooHandler.class)
    public String greet(@Placement(tab = "Advanced", order = 2) @FriendlyName("Person") String name,
                        @Optional @Default("Hello") @Literal String greeting,
                        @Default("#[payload]") String message) {
        return greeting + ", " + name + "! " + message + (started ? "" : " (not started)");
    }

    /**
     * Lists the users whose name starts with a prefix, a page at a time.
     *
     * @param prefix the start of the names
     * @param pagingConfiguration the size of a page
     * @return the users
     */
    @Processor
    @Paged
    public ProviderAwarePagingDelegate<Map<String, Object>, FooConnector> getUsers(final String prefix,
                                                                                 final PagingConfiguration pagingConfiguration) {
        return new ProviderAwarePagingDelegate<Map<String, Object>, FooConnector>() {

            private boolean done;

            @Override
            public List<Map<String, Object>> getPage(FooConnector connector) {
                List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
                for (int i = 0; !done && i < pagingConfiguration.getFetchSize(); i++) {
                    page.add(connector.getUser(prefix + i));
                }
                done = true;
                return page;
            }

            @Override
            public int getTotalResults(FooConnector connector) {
                return pagingConfiguration.getFetchSize();
            }

            @Override
            public void close() {
                done = true;
            }
        };
    }

    /**
     * Describes an entity of the given type.
     *
     * @param type the type of the entity
     * @param entity the entity
     * @return the entity with its type
     */
    @Processor
    @ReconnectOn(exceptions = IllegalStateException.class)
    public Map<String, Object> describe(@MetaDataKeyParam(affects = MetaDataKeyParamAffectsType.BOTH) String type,
                                        @Default("#[payload]") Map<String, Object> entity) {
        Map<String, Object> described = new HashMap<String, Object>(entity);
        described.put("type", type);
        return described;
    }

    /**
     * Reads a user.
     *
     * @param id the user's id
     * @return the user
     */
    @Processor
    @MetaDataStaticKey(type = "USER")
    public Map<String, Object> getUser(String id) {
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("id", id);
        user.put("host", config.getHost());
        return user;
    }

    /**
     * Hands each message of a topic to the flow.
     *
     * @param callback receives the messages
     * @param topic the topic to listen to
     */
    @Source
    public void listen(SourceCallback callback, String topic) throws Exception {
        callback.process(topic);
    }

    /**
     * Hands the messages waiting in a queue to the flow.
     *
     * @param callback receives the messages
     * @param queue the queue to read
     */
    @Source(polling = true)
    public void poll(SourceCallback callback, @Optional @Default("inbox") String queue) throws Exception {
        callback.process(queue);
    }

    public ConnectorConfig getConfig() {
        return config;
    }

    public void setConfig(ConnectorConfig config) {
        this.config = config;
    }
}
