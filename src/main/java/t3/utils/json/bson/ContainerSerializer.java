package t3.utils.json.bson;

/**
 * Base for serializers that delegate their nested values to another serializer.
 */
abstract class ContainerSerializer extends BaseSerializer {

    /**
     * Usually the registry itself, so nested values are dispatched by their own type.
     */
    protected final JsonSerializer serializer;

    ContainerSerializer(final JsonSerializer ser) {
        this.serializer = ser;
    }
}
