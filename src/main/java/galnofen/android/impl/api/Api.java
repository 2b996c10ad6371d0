package galnofen.android.impl.api;

/**
 * One API call as the ApiManager made it, handed to its handler with the reply.
 */
public class Api {

    private final String apiMethod;

    Api(String apiMethod) {
        this.apiMethod = apiMethod;
    }

    @Override
    public String toString() {
        return apiMethod;
    }
}
