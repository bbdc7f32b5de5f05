package org.mule.devkit.model.module.components.connection;

import com.google.common.base.Optional;

import java.util.List;

import org.mule.devkit.model.Field;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Type;

/**
 * The class of a module's @Config field. {@link #getName()} is its config element name, else its
 * simple name.
 */
public interface ConnectionComponent extends Type {

    /**
     * The @Configurable fields, the inherited ones first.
     */
    List<Field> getConfigurableFields();

    Optional<Method> startable();

    Optional<Method> stoppable();
}
