package org.mule.devkit.model;

import java.lang.annotation.Annotation;
import java.util.List;

import javax.lang.model.element.Name;

/**
 * A class of the processed module. {@link #getName()} is the simple name.
 */
public interface Type extends Identifiable, Documentable {

    String getClassName();

    String getPackageName();

    Name getQualifiedName();

    /**
     * True when the class extends another class than Object.
     */
    boolean hasSuperClass();

    Type getSuperClass();

    /**
     * The fields this class declares, not the inherited ones.
     */
    List<Field> getFields();

    List<Field> getFieldsAnnotatedWith(Class<? extends Annotation> annotation);
}
