package org.mule.devkit.generation.api;

import java.util.List;

/**
 * A step of the generation; the products it reads and makes tell which steps must run before it.
 */
public interface Generator {

    List<Product> consumes();

    List<Product> produces();

    void setCtx(Context context);

    Context ctx();
}
