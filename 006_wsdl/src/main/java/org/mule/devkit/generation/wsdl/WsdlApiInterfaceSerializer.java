/*
 * Generates, through a CodeModel, the connector code that calls WSDL client interfaces.
 * addApiInterface creates one shared ConnectorConfig class with a field per interface and adds a
 * config field to the connector. addParams then builds each processor body as a call chain: config
 * getter, invoker getter, operation, sometimes unwrapping a single-getter response. With the
 * unmapper flag on, classes with @XmlSeeAlso subtypes get generated TypeEnum enums, and abstract
 * fields become enum-plus-Object parameters. addApiInterface must run before addParams and
 * generateEnum, because they read the code model, connector class and getters it stores.
 */
package org.mule.devkit.generation.wsdl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.Holder;

import org.apache.log4j.Logger;
import org.mule.api.annotations.Config;
import org.mule.api.annotations.MetaDataKeyRetriever;
import org.mule.api.annotations.MetaDataRetriever;
import org.mule.api.annotations.components.ConnectionManagement;
import org.mule.api.annotations.display.Placement;
import org.mule.api.annotations.param.Default;
import org.mule.api.annotations.param.Optional;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.builder.PojoMetaDataBuilder;
import org.mule.devkit.generation.core.ApiInterfaceSerializer;
import org.mule.devkit.generation.core.domain.ApiInterface;
import org.mule.devkit.generation.core.domain.Operation;
import org.mule.devkit.generation.core.domain.Parameter;
import org.mule.devkit.generation.core.util.AbstractClassesUtils;
import org.mule.devkit.generation.core.util.FieldUtils;
import org.mule.devkit.model.code.ClassAlreadyExistsException;
import org.mule.devkit.model.code.CodeModel;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedForEach;
import org.mule.devkit.model.code.GeneratedInvocation;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedPackage;
import org.mule.devkit.model.code.GeneratedTry;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.code.Type;
import org.mule.devkit.model.code.TypeReference;
import org.mule.devkit.unmapper.Unmapper;

/**
 * One instance serves every interface of a connector: the config class, config field and enum map
 * are created on first use and reused by later calls.
 */
public class WsdlApiInterfaceSerializer implements ApiInterfaceSerializer {

    /**
     * Replaced by addApiInterface, enrichProcessor and addParams, each from its own argument; the
     * generators read whichever model was set last.
     */
    private CodeModel codeModel;
    /**
     * Connector class from the latest addApiInterface call; generateEnum adds its enums to this
     * class's package and its get...Class methods to this class.
     */
    private GeneratedClass connectorClass;
    private GeneratedPackage configPackage;
    private static final Logger logger = Logger.getLogger(WsdlApiInterfaceSerializer.class.getName());

    /**
     * Looked up by full name before being created, so every interface added for the same connector
     * package shares one ConnectorConfig.
     */
    private GeneratedClass configClass;

    /**
     * Field initializers such as addUnmapper's false run before this body, so the flag passed here
     * is the value kept.
     */
    public WsdlApiInterfaceSerializer(boolean addUnmapper, Integer expandLvl) {
        this.addUnmapper = addUnmapper;
        this.enums = new HashMap<String, GeneratedClass>();
    }

    private boolean addUnmapper = false;

    /**
     * Enums already generated, keyed by the simple name of the class whose subtypes they list; a
     * class with the same simple name in another package finds the existing entry and gets no enum
     * of its own.
     */
    private HashMap<String, GeneratedClass> enums;
	/**
	 * Null until the first addApiInterface call, which uses it as a flag so that the connector
	 * field, its accessors and the ConnectionManagement annotation are added only once.
	 */
	private GeneratedField configField;
	private GeneratedMethod classRetriever;
	/**
	 * Getter of the invoker field from the most recent addApiInterface call; addParams routes
	 * every operation call through it.
	 */
	private GeneratedMethod invokerGetter;
	private GeneratedMethod configGetter;
	/**
	 * Running suffix for locals declared by expandClass; it is only incremented, so names stay
	 * distinct across all processors built by this instance.
	 */
	private int expandedLocals;

    public void beginSerialization() {}

    public void addApiInterface(GeneratedClass generatedConnectorClass, ApiInterface invoker) {
	    logger.debug("Adding interface for: " + invoker.getName());
        connectorClass = generatedConnectorClass;
	    codeModel = generatedConnectorClass.owner();
	    // The config class lives in the "config" subpackage of the connector's package, so a
	    // connector in package pkg gets pkg.config.ConnectorConfig.
	    configClass = codeModel._getClass(connectorClass._package().name() + ".config.ConnectorConfig");
	    if (configClass == null) {
		    configClass = codeModel._class(connectorClass._package().name() + ".config.ConnectorConfig");
	    }
	    if (configField == null) {
		    GeneratedAnnotationUse connectionManagementAnnotation = configClass.annotate(ConnectionManagement.class);
		    connectionManagementAnnotation.param("friendlyName", "Configuration");
		    configField = generatedConnectorClass.field(4, configClass, FieldUtils.toLowerCamel(configClass.name()));
		    configField.annotate(Config.class);
		    configGetter = generatedConnectorClass.getter(configField);
		    generatedConnectorClass.setter(configField);
	    }

	    // Each interface becomes a config field named after the interface, with accessors and the
	    // interface description as javadoc; invokerGetter is overwritten with this field's getter.
	    GeneratedField configInvokerClass = configClass.field(4, invoker.getClazz(), invoker.getName());
	    invokerGetter = configClass.getter(configInvokerClass);
	    configClass.setter(configInvokerClass);
	    configInvokerClass.javadoc().add(invoker.getDescription());
    }

    protected void generateEnum(Class<?> clazz) {

	    try {

		    if (addUnmapper && enums.get(clazz.getSimpleName()) == null) {
			    logger.debug("Generating enum for: " + clazz.getName());
			    GeneratedClass enumClass = connectorClass._package()._enum(clazz.getSimpleName() + "TypeEnum");
			    GeneratedField field = enumClass.field(4, codeModel.ref(Class.class).narrow(codeModel.wildcard()), "type");
			    GeneratedMethod method = enumClass.constructor(0);
			    GeneratedVariable var = method.param(codeModel.ref(Class.class).narrow(codeModel.wildcard()), "type");
			    method.body().assign(ExpressionFactory._this().ref(field), var);
			    enumClass.getter(field);

			    for (Annotation annotation : clazz.getAnnotations()) {
				    if (annotation instanceof XmlSeeAlso) {
					    XmlSeeAlso classes = (XmlSeeAlso) annotation;
					    for (Class<?> concrete : classes.value()) {
						    // The constant name is toEnumName of the subtype's simple name,
						    // upper-cased; the generated valueOf in get...Class finds a constant
						    // only when the key id has exactly that form.
						    enumClass.enumConstant(FieldUtils.toEnumName(concrete.getSimpleName()).toUpperCase()).arg(codeModel.ref(concrete).dotclass());
						    // Subtypes that list their own subtypes get enums of their own,
						    // recursively.
						    if (this.hasXmlSeeAlsoAnnotation(concrete)) {
							    generateEnum(concrete);
						    }
					    }
				    }
			    }
			    // Registered only after the constants loop. A subtype whose @XmlSeeAlso leads back
			    // to this class re-enters generateEnum, the repeated _enum call throws
			    // ClassAlreadyExistsException, and that inner call ends in the outer catch.
			    enums.put(clazz.getSimpleName(), enumClass);

			    try {
				    GeneratedMethod methodGet = connectorClass.method(4, codeModel.ref(Class.class).narrow(codeModel.wildcard()), "get" + enumClass.name() + "Class");
				    GeneratedVariable param = methodGet.param(codeModel._ref(MetaDataKey.class), "key");
				    // In the generated method, any failure of valueOf, such as a key id that names
				    // no constant, returns null instead of throwing.
				    GeneratedTry tryBlock = methodGet.body()._try();
				    GeneratedVariable typeParam = tryBlock.body().decl(codeModel.ref(enumClass.fullName()), "enumType");
				    typeParam.init(enumClass.staticInvoke("valueOf").arg(param.invoke("getId")));
				    tryBlock.body()._return(typeParam.invoke("getType"));
				    tryBlock._catch(codeModel.ref(Exception.class)).body()._return(ExpressionFactory._null());
			    } catch (Exception ex) {

			    }
		    }
	    } catch (ClassAlreadyExistsException e) {

	    }
    }

    /**
     * Gives the class's name from getName(), which addInvocationUsingParam turns into a type
     * reference with codeModel.ref.
     */
    private String getTypeClass(Class<?> responseClass) {
        if (FieldUtils.isPrimitive(responseClass)) {
            if ("string".equals(responseClass)) {
                return FieldUtils.upperFirstChar(responseClass.getName());
            } else {
                return responseClass.getName();
            }
        } else {
            return responseClass.getName();
        }
    }

    /**
     * Declares a local named in lower camel case plus a running number, e.g. "Address" gives
     * "address1", so that two expansions of one class in a processor do not clash. An abstract
     * class is left uninitialized for the caller to set. Ancestor setters are emitted before the
     * class's own, nearest ancestor first.
     */
    protected GeneratedVariable expandClass(GeneratedMethod generatedMethod, Class<?> clazz, int lvl, List<Parameter> newParams) {
        logger.debug("Expanding class : " + clazz.getName());
        logger.debug("\tcurrent lvl: " + lvl);
        TypeReference typeRef = codeModel.ref(clazz);
        // Lower-cases the first letter and appends the pre-incremented counter, so the first
        // expansion of Address is address1.
        GeneratedVariable instance = generatedMethod.body().decl(typeRef, clazz.getSimpleName().substring(0, 1).toLowerCase() + clazz.getSimpleName().substring(1, clazz.getSimpleName().length()) + ++expandedLocals);

        if (!Modifier.isAbstract(clazz.getModifiers())) {
            instance.init(ExpressionFactory._new(typeRef));
        }

        // Walks up to and including Object; a class with no setter matching a declared field, such
        // as Object, adds nothing.
        Class<?> superClass = clazz.getSuperclass();
        while (superClass != null) {
            loadClassFields(generatedMethod, lvl, newParams, instance, superClass);
            superClass = superClass.getSuperclass();
        }
        loadClassFields(generatedMethod, lvl, newParams, instance, clazz);
        return instance;
    }

    /**
     * For each declared setter, finds declared fields whose name equals the setter name minus
     * "set", ignoring case (setFirstName matches firstName). It then emits either a processor
     * parameter or a nested expansion, plus the setter call on instance. Every match is also
     * recorded in newParams.
     */
    protected void loadClassFields(final GeneratedMethod generatedMethod, int lvl, final List<Parameter> newParams, final GeneratedVariable instance, final Class<?> clazz) {
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.getName().startsWith("set")) {
                for (Field field : clazz.getDeclaredFields()) {
                    try {
                    	String fieldName = field.getName();

                        // Both sides are lower-cased, so setURL matches a field named url, but a
                        // field named _return never matches setReturn.
                        if (method.getName().toLowerCase().substring(3).equals(field.getName().toLowerCase())) {
                            // A direct parameter is used when lvl is at most 1, or when the
                            // unmapper is off and the field's type is not a concrete POJO;
                            // otherwise the field's class is expanded.
                            if ((!isANoneAbstractPojo(field) && !addUnmapper) || lvl <= 1) {
                                if (addUnmapper && isAnAbstractPojo(field)) {
                                	fieldName = field.getName() + "Object";
                                    // lvl takes the helper's result, one lower, so each abstract
                                    // field lowers the level used for the fields matched after it
                                    // in this class; from lvl 1 the next field sees 0.
                                    lvl = addAbstractFieldUsingEnumAndAbstract(generatedMethod, lvl, newParams, instance, method, field);
                                }
                                else if (addUnmapper && isAnAbstractPojoList(field)) {
                                	fieldName = field.getName() + "ListMap";
	                                addAbstractPojoListFieldUsingEnumAndListOfAbstract(generatedMethod, instance, method, field);
                                } else {
                                    // The parameter name comes from FieldUtils.getFieldName, using
                                    // the field name and its declaring class.
                                    GeneratedVariable param = generatedMethod.param(field.getType(), FieldUtils.getFieldName(field.getName(), clazz));
                                    if (field.getType().equals(List.class)) {
                                        // Expects the List field to be declared with a type
                                        // argument; a raw List fails this cast, the exception is
                                        // printed below and matching moves on to the next field.
                                        ParameterizedType paramType = (ParameterizedType) field.getGenericType();
                                        Class<?> clazzType = (Class<?>) paramType.getActualTypeArguments()[0];
                                        param.type(codeModel.ref(List.class).narrow(clazzType));
                                        if (this.hasXmlSeeAlsoAnnotation(clazzType)) {
                                            generateEnum(clazzType);
                                        }
                                    }
                                    // Setter calls appear in the order getDeclaredMethods returns,
                                    // each taking the parameter just declared.
                                    GeneratedInvocation invoke = instance.invoke(method.getName());
                                    generatedMethod.body().add(invoke);
                                    invoke.arg(param);
                                }
                            } else {
                                // The field's class is expanded one level lower, so the expansion
                                // of a type holding a field of its own type ends.
                                GeneratedVariable param = expandClass(generatedMethod, field.getType(), lvl - 1, newParams);
                                GeneratedInvocation invoke = instance.invoke(method.getName());
                                generatedMethod.body().add(invoke);
                                invoke.arg(param);
                            }
                            // Recorded for every matched setter, under the field name with
                            // "Object" or "ListMap" appended in the two abstract cases, and typed
                            // by the field's declared type.
                            Parameter newParam = new Parameter();
                            newParam.setName(FieldUtils.getFieldName(fieldName, clazz));
                            newParam.setClazz(field.getType());
                            newParams.add(newParam);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaces a List field of abstract elements with two processor parameters: the element's
     * TypeEnum and a List<Object> named field + "ObjectList". The generated body casts each object
     * into a new List of the element type and passes that list to the setter, so an object of
     * another type fails with ClassCastException at run time.
     */
    protected void addAbstractPojoListFieldUsingEnumAndListOfAbstract(GeneratedMethod generatedMethod, GeneratedVariable instance, Method method, Field field) {
        ParameterizedType paramType = (ParameterizedType) field.getGenericType();
        Class<?> elementType = (Class<?>) paramType.getActualTypeArguments()[0];
        GeneratedClass enumparam = enums.get(elementType.getSimpleName());
        // The enum is generated on demand; this path is reached only with the unmapper flag on,
        // which generateEnum requires.
        if (enumparam == null) {
            generateEnum(elementType);
            enumparam = enums.get(elementType.getSimpleName());
        }
        // The parameter name is the lower-cased simple name plus "Type", so Animal gives
        // animalType.
        GeneratedVariable typeParam = generatedMethod.param(codeModel.ref(enumparam.fullName()), elementType.getSimpleName().toLowerCase() + "Type");
        generatedMethod.javadoc().addParam(typeParam).add("The type required. See {@link " + elementType.getName() + "}");
        GeneratedVariable param2 = generatedMethod.param(codeModel.ref("java.util.List<Object>"), field.getName() + "ObjectList");
        TypeReference typeRef = codeModel.ref(List.class).narrow(elementType);
        // The local is named after the element type with a lower-cased first letter and carries no
        // counter.
        GeneratedVariable returnList = generatedMethod.body().decl(typeRef, elementType.getSimpleName().substring(0, 1).toLowerCase() + elementType.getSimpleName().substring(1));
        returnList.init(ExpressionFactory._new(codeModel.ref(ArrayList.class).narrow(elementType)));
        GeneratedForEach loop = generatedMethod.body().forEach(codeModel.ref(Object.class), "object", param2);
        loop.body().add(returnList.invoke("add").arg(ExpressionFactory.cast(codeModel.ref(elementType), loop.var())));


        // Optional with default #[payload], so without an explicit value the list comes from the
        // message payload.
        param2.annotate(Optional.class);
        GeneratedAnnotationUse annotation = param2.annotate(Default.class);
        annotation.param("value", "#[payload]");
        GeneratedInvocation invoke = instance.invoke(method.getName());
        generatedMethod.body().add(invoke);
        invoke.arg(returnList);
    }

    /**
     * Variant that takes the list as List<Map<String,Object>> and builds the elements with
     * Unmapper.populateList from the chosen enum's Class. Unlike the other helpers, it needs the
     * enum to exist already and throws RuntimeException otherwise.
     */
    protected void addAbstractPojoListFieldUsingEnumAndListMap(GeneratedMethod generatedMethod, GeneratedVariable instance, Method method, Field field) {

        ParameterizedType paramType = (ParameterizedType) field.getGenericType();
        Class<?> elementType = (Class<?>) paramType.getActualTypeArguments()[0];
        GeneratedClass enumparam = enums.get(elementType.getSimpleName());
        if (enumparam == null) {
            throw new RuntimeException("Failed to load enum: " + elementType.getSimpleName());
        }
        GeneratedVariable typeParam = generatedMethod.param(codeModel.ref(enumparam.fullName()), elementType.getSimpleName().toLowerCase() + "Type");
        generatedMethod.javadoc().addParam(typeParam).add("The type required. See {@link " + elementType.getName() + "}");
        GeneratedVariable param2 = generatedMethod.param(codeModel.ref("java.util.List<java.util.Map<String,Object>>"), field.getName() + "ListMap");

        //Call Unmapper.populateList(enum.type, param)
        TypeReference unmap = codeModel.ref(Unmapper.class);
        GeneratedInvocation populate = unmap.staticInvoke("populateList");
        populate.arg(typeParam.invoke("getType")).arg(param2);

        param2.annotate(Optional.class);
        GeneratedAnnotationUse annotation = param2.annotate(Default.class);
        annotation.param("value", "#[payload]");
        TypeReference typeRef = codeModel.ref(List.class).narrow(elementType);
        GeneratedVariable param = generatedMethod.body().decl(typeRef, elementType.getSimpleName().substring(0, 1).toLowerCase() + elementType.getSimpleName().substring(1));

        // The typed list is whatever populateList returns for the enum's Class and the list of
        // maps.
        param.init(populate);

        GeneratedInvocation invoke = instance.invoke(method.getName());
        generatedMethod.body().add(invoke);
        invoke.arg(param);
    }

    /**
     * Replaces an abstract field with its TypeEnum parameter and a Map<String,Object> named field
     * + "Map" that defaults to the payload. The expanded local is then initialized from
     * Unmapper.populate, using the enum's Class and the map.
     */
    protected int addAbstractFieldUsingEnumAndMap(GeneratedMethod generatedMethod, int lvl, List<Parameter> newParams, GeneratedVariable instance, Method method, Field field) {
        GeneratedClass enumparam = enums.get(field.getType().getSimpleName());

        if (enumparam == null) {
            generateEnum(field.getType());
            enumparam = enums.get(field.getType().getSimpleName());
        }
        GeneratedVariable typeParam = generatedMethod.param(codeModel.ref(enumparam.fullName()), field.getType().getSimpleName().toLowerCase() + "Type");
        generatedMethod.javadoc().addParam(typeParam).add("The type required. See {@link " + field.getType().getName() + "}");
        GeneratedVariable param2 = generatedMethod.param(codeModel.ref("java.util.Map<String,Object>"), field.getName() + "Map");

        //Call Unmapper.populate(enum.type, param)
        TypeReference unmap = codeModel.ref(Unmapper.class);
        GeneratedInvocation populate = unmap.staticInvoke("populate");
        populate.arg(typeParam.invoke("getType")).arg(param2);

        param2.annotate(Optional.class);
        GeneratedAnnotationUse annotation = param2.annotate(Default.class);
        annotation.param("value", "#[payload]");
        // lvl-- passes the current level to expandClass and lowers only the value returned, so lvl
        // 2 expands at 2 and returns 1.
        GeneratedVariable param = expandClass(generatedMethod, field.getType(), lvl--, newParams);

        // Sets the local's declared initializer, so it holds the populated object ahead of the
        // setter calls expandClass emitted on it.
        param.init(populate);

        GeneratedInvocation invoke = instance.invoke(method.getName());
        generatedMethod.body().add(invoke);
        invoke.arg(param);
        return lvl;
    }

    /**
     * Abstract field with the unmapper on: the subtype choice arrives as a TypeEnum parameter and
     * the value as an Object parameter named field + "Object" that defaults to the payload; that
     * value is then cast to the field's type. Returns lvl lowered by one, which loadClassFields
     * keeps for later fields.
     */
    protected int addAbstractFieldUsingEnumAndAbstract(GeneratedMethod generatedMethod, int lvl, List<Parameter> newParams, GeneratedVariable instance, Method method, Field field) {

        GeneratedClass enumparam = enums.get(field.getType().getSimpleName());

        if (enumparam == null) {
            generateEnum(field.getType());
            enumparam = enums.get(field.getType().getSimpleName());
        }
        GeneratedVariable typeParam = generatedMethod.param(codeModel.ref(enumparam.fullName()), field.getType().getSimpleName().toLowerCase() + "Type");
        generatedMethod.javadoc().addParam(typeParam).add("The type required. See {@link " + field.getType().getName() + "}");
        GeneratedVariable param2 = generatedMethod.param(codeModel.ref(Object.class), field.getName() + "Object");

        param2.annotate(Optional.class);
        GeneratedAnnotationUse annotation = param2.annotate(Default.class);
        annotation.param("value", "#[payload]");
        GeneratedVariable param = expandClass(generatedMethod, field.getType(), lvl--, newParams);

        // init sets the declaration's initializer, so the cast value is in place before the setter
        // calls expandClass already emitted on this local.
        param.init(ExpressionFactory.cast(codeModel._ref(field.getType()), param2));

        GeneratedInvocation invoke = instance.invoke(method.getName());
        generatedMethod.body().add(invoke);
        invoke.arg(param);
        return lvl;
    }


    /**
     * True for concrete types other than primitives, enums, arrays, String, List and
     * XMLGregorianCalendar; boxed types such as Integer and concrete collections such as ArrayList
     * count too.
     */
    protected boolean isANoneAbstractPojo(Field field) {
        return (!Modifier.isAbstract(field.getType().getModifiers()) && !field.getType().isPrimitive() && !field.getType().isEnum() && !field.getType().isArray() && !field.getType().equals(String.class) && !field.getType().equals(List.class) && !field.getType().equals(XMLGregorianCalendar.class));
    }

    /**
     * Interfaces carry the abstract modifier, so they count; List is excluded by name for that
     * reason, while Map would count.
     */
    protected boolean isAnAbstractPojo(Field field) {
        return (!field.getType().isPrimitive() && !field.getType().isArray() && Modifier.isAbstract(field.getType().getModifiers()) && !field.getType().equals(List.class) && !field.getType().equals(XMLGregorianCalendar.class));
    }

    private boolean isAnAbstractPojoList(Field field) {
        boolean isList = field.getType().equals(List.class);
        boolean isAbstractPojo = false;
        if (isList) {
            ParameterizedType paramType = (ParameterizedType) field.getGenericType();
            isAbstractPojo = Modifier.isAbstract(((Class<?>) paramType.getActualTypeArguments()[0]).getModifiers()) || hasXmlSeeAlsoAnnotation((Class<?>) paramType.getActualTypeArguments()[0]);
        }
        return isList && isAbstractPojo;

    }

    protected void addParams(Operation method, GeneratedMethod processor, GeneratedInvocation invocation) {
        for (Parameter parameter : method.getParams()) {
            String currentArg = parameter.getName();
            logger.debug("Adding param: " + parameter.getName());
            processor.javadoc().addParam(currentArg).add(parameter.getDescription());

            logger.debug("Mapping required for param:" + parameter.getName());
            addInvocationUsingParam(method, processor, invocation, parameter, currentArg);
        }
    }

    protected void addInvocationUsingParam(Operation method, GeneratedMethod processor, GeneratedInvocation invocation, Parameter parameter, String currentArg) {
        // Keeps the operation's parameter name and takes its type from getTypeClass.
        GeneratedVariable param = processor.param(codeModel.ref(getTypeClass(parameter.getClazz())), currentArg);

        if (parameter.getClazz().equals(List.class)) {
            try {
                Object type = parameter.getClazz().getTypeParameters()[0];
                if (type instanceof ParameterizedType) {
                    ParameterizedType paramType = (ParameterizedType) type;
                    Class<?> clazzType = (Class<?>) paramType.getActualTypeArguments()[0];
                    param.type(codeModel.ref(List.class).narrow(clazzType));
                    if (this.hasXmlSeeAlsoAnnotation(clazzType)) {
                        generateEnum(clazzType);
                    }
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e.getCause());
            }
        } else if (parameter.getClazz().equals(Holder.class)) {
        }

        // Has an effect only with the unmapper flag on, since generateEnum checks it.
        if (hasXmlSeeAlsoAnnotation(parameter.getClazz())) {
            generateEnum(parameter.getClazz());
        }

        // A non-empty default makes the parameter optional with that default; a parameter with no
        // default that is not required is only made optional. getDefaultValue must not return null
        // here.
        if (!parameter.getDefaultValue().isEmpty()) {
            param.annotate(codeModel.ref(Optional.class));
            GeneratedAnnotationUse defaultAn = param.annotate(codeModel.ref(Default.class));
            defaultAn.param("value", parameter.getDefaultValue());
        } else if (!parameter.isRequired()) {
            param.annotate(codeModel.ref(Optional.class));
        }

        // Header parameters are grouped per type as "Header: SimpleName" and are always optional,
        // even when required; one made optional above is not annotated again.
        if (parameter.isHeaderParameter()) {
            param.annotate(Placement.class).param("group", "Header: " + parameter.getClazz().getSimpleName());
            if (parameter.isRequired() && parameter.getDefaultValue().isEmpty()) {
                param.annotate(codeModel.ref(Optional.class));
            }
        }
        invocation.arg(param);
    }

    /**
     * True only with the unmapper on and a non-primitive class that is abstract, contains abstract
     * elements, or is the operation's sole parameter; an operation whose one parameter is a
     * concrete Order class qualifies.
     */
    protected boolean requireChangeInputParamsToMap(Operation method, Parameter parameter) {
        return addUnmapper && !FieldUtils.isPrimitive(parameter.getClazz()) && (Modifier.isAbstract(parameter.getClazz().getModifiers()) || AbstractClassesUtils.containsAbstractElements(parameter.getClazz()) || method.getParams().size() == 1);
    }

    /**
     * ORs over all parameters, so a single non-primitive parameter that is abstract or holds
     * abstract elements marks the whole operation; an operation without parameters gives false.
     */
    protected boolean needsUnmmapping(Operation method) {
        boolean isNeeded = false;
        for (Parameter parameter : method.getParams()) {
            if (!FieldUtils.isPrimitive(parameter.getClazz())) {
                isNeeded |= (Modifier.isAbstract(parameter.getClazz().getModifiers()) || AbstractClassesUtils.containsAbstractElements(parameter.getClazz()));
            }
        }
        return isNeeded;
    }

	/**
	 * Generates the enums of each non-primitive parameter that has subtypes or abstract elements.
	 */
	public void enrichProcessor(GeneratedMethod processor, org.mule.devkit.generation.core.domain.Operation operation, ApiInterface invoker, CodeModel codeModel) {
		// Stores the passed model so that generateEnum, which reads the field, builds into it.
		this.codeModel = codeModel;
        for (Parameter parameter : operation.getParams()) {
            if (!FieldUtils.isPrimitive(parameter.getClazz())) {
                if (hasXmlSeeAlsoAnnotation(parameter.getClazz()) || AbstractClassesUtils.containsAbstractElements(parameter.getClazz())) {
                    // Enums are generated for the abstract element classes found in the
                    // parameter's class, not for the parameter class itself.
                    List<Class<?>> abstractClasses = AbstractClassesUtils.getAbstractElements(parameter.getClazz());
                    for (Class<?> clazz : abstractClasses) {
                        generateEnum(clazz);
                    }

                }
            }
        }
	}

    /**
     * A type is expandable only when it has exactly one get method not returning JAXBElement; a
     * response with getResult and getStatus has two and is not. Primitives as FieldUtils
     * classifies them, List, Object and Map are never expandable.
     */
    private boolean canBeExpanded(Class<?> type) {
        int getters = 0;
        //No way to expand primitives
        if (FieldUtils.isPrimitive(type)) {
            return false;
        }

        //Lists, Objects and Maps cant be expanded
        if (type.equals(List.class) || type.equals(Object.class) || type.equals(Map.class)) {
            return false;
        }

        //If there is more than one getter return false
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().startsWith("get")) {
                if (!m.getReturnType().equals(JAXBElement.class)) {
                    getters++;
                }
            }
        }

        if (getters == 1) {
            //Only a type with a single getter can be expanded
            return true;
        }
        return false;
    }

    /**
     * Retrieves the last get method declared that does not return JAXBElement, the one
     * canBeExpanded counts
     */
    private Method getMethod(Class<?> type) {
        Method getter = null;
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().startsWith("get") && !m.getReturnType().equals(JAXBElement.class)) {
                getter = m;
            }
        }
        return getter;
    }

    /**
     * Picks the last declared field whose lower-cased name, with underscores removed, ends the
     * lower-cased method name. getReturn matches _return; getItemCount matches both count and
     * itemCount, and the later-declared one wins. Returns null when nothing matches.
     */
    private Field getField(Class<?> type, Method m) {
        Field field = null;
        for (Field f : type.getDeclaredFields()) {
            if (m.getName().toLowerCase().endsWith(f.getName().toLowerCase().replace("_", ""))) {
                field = f;
            }
        }
        return field;
    }

	/**
	 * Builds the processor body: configGetter(), then invokerGetter(), then the operation with the
	 * processor's parameters. When the response type has exactly one getter backed by a field, the
	 * processor returns that getter's value. It unwraps one level further when that value is
	 * itself a single-getter type.
	 */
	public void addParams(GeneratedMethod processor, Operation operation, CodeModel cm) {
		logger.debug("Adding Params for method : " + operation.getName());
		GeneratedInvocation invocation = null;
		this.codeModel = cm;

        Method getter = null;
        int getters = 0;
        Field field = null;

        // Counts every get method, JAXBElement ones included, unlike canBeExpanded; getter ends as
        // the last one seen.
        for (Method m : operation.getReturnType().getDeclaredMethods()) {
            if (m.getName().startsWith("get")) {
                getter = m;
                getters++;
            }
        }
        if (getters == 1) {
            // Same suffix match as getField, with the last match winning.
            for (Field f : operation.getReturnType().getDeclaredFields()) {
                if (getter.getName().toLowerCase().endsWith(f.getName().toLowerCase().replace("_", ""))) {
                    field = f;
                }
            }
        }
        logger.debug("Adding params without expanding");
        if (operation.hasReturnType()) {
            invocation = ExpressionFactory.invoke(configGetter).invoke(invokerGetter).invoke(operation.getName());
            if (operation.hasParams()) {
                addParams(operation, processor, invocation);
            }
            // Unwrapped only through a getter backed by a field; a List's get(int) has none.
            if (getters == 1 && field != null) {
                // Returns op(...).getX() typed by getX's return type; a response whose only getter
                // is getReturn of List<Item> gives a processor returning List<Item>.
                if (!canBeExpanded(getter.getReturnType())) {
                    processor.body()._return(invocation.invoke(getter.getName()));
                    Type returnType = cm._ref(getter.getReturnType());
                    if (field.getType().equals(List.class)) {
                        ParameterizedType paramType = (ParameterizedType) field.getGenericType();
                        Object type = paramType.getActualTypeArguments()[0];
                        // An element type that is itself parameterized is not a Class, so the raw
                        // getter return type is kept in that case.
                        if (!(type instanceof ParameterizedType)) {
                            returnType = codeModel.ref(List.class).narrow((Class<?>) paramType.getActualTypeArguments()[0]);
                        }
                    }
                    processor.type(returnType);
                } else {
                    // canBeExpanded counted exactly one such getter, so getMethod finds it and the
                    // processor returns op(...).getX().getY().
                    Method innerMethod = getMethod(getter.getReturnType());
                    GeneratedInvocation secondInvocation = invocation.invoke(getter.getName()).invoke(innerMethod.getName());
                    processor.body()._return(secondInvocation);
                    Type returnType = cm._ref(innerMethod.getReturnType());
                    field = getField(getter.getReturnType(), innerMethod);
                    // Here field is the inner type's field matched by getField, so a List result
                    // is narrowed to that field's element type.
                    if (field.getType().equals(List.class)) {
                        ParameterizedType paramType = (ParameterizedType) field.getGenericType();
                        returnType = codeModel.ref(List.class).narrow((Class<?>) paramType.getActualTypeArguments()[0]);
                    }
                    processor.type(returnType);
                }
            } else {
                // With zero or several getters, or no matching field, the whole response object is
                // returned and the processor's type is not changed here.
                processor.body()._return(invocation);
            }

        } else {
            // A void operation's call becomes a statement; without parameters it is built and
            // added to the body in one step.
            if (!operation.hasParams()) {
                invocation = processor.body().invoke(ExpressionFactory.invoke(configGetter).invoke(invokerGetter), operation.getName());
            } else {
                invocation = ExpressionFactory.invoke(configGetter).invoke(invokerGetter).invoke(operation.getName());
                if (operation.hasParams()) {
                    addParams(operation, processor, invocation);
                }
                processor.body().add(invocation);
            }

        }
	}

	public void endSerialization() {}

 	private void addKeyRetriever() {

		GeneratedMethod enumToList = connectorClass.method(4, codeModel.ref(List.class).narrow(DefaultMetaDataKey.class), "getDefaultMetaDataKeys");
		GeneratedVariable param = enumToList.param(codeModel.ref(Class.class).narrow(codeModel.wildcard()), "enumType");
		GeneratedVariable returnList = enumToList.body().decl(codeModel.ref(List.class).narrow(DefaultMetaDataKey.class), "list");
		returnList.init(ExpressionFactory._new(codeModel.ref(ArrayList.class).narrow(DefaultMetaDataKey.class)));
		GeneratedVariable fieldArray = enumToList.body().decl(codeModel.ref(Field.class).array(), "flds");
		fieldArray.init(param.invoke("getDeclaredFields"));
		GeneratedForEach loop = enumToList.body().forEach(codeModel.ref(Field.class), "f", fieldArray);
		// The condition is raw source text, so it relies on the loop variable being named f, as
		// declared just above.
		loop.body()._if(ExpressionFactory.direct("f.isEnumConstant()"))._then().block().add(returnList.invoke("add").arg(ExpressionFactory._new(codeModel._ref(DefaultMetaDataKey.class)).arg(loop.var().invoke("getName")).arg(loop.var().invoke("getName"))));
		enumToList.body()._return(returnList);

		//public List<MetaDataKey> getMetaDataKeys();
		GeneratedMethod keyRetriever = connectorClass.method(1, codeModel.ref(List.class).narrow(MetaDataKey.class), "getMetaDataKeys");

		keyRetriever.annotate(MetaDataKeyRetriever.class);

        GeneratedVariable keyList = keyRetriever.body().decl(codeModel.ref(List.class).narrow(MetaDataKey.class), "list");
		keyList.init(ExpressionFactory._new(codeModel.ref(ArrayList.class).narrow(MetaDataKey.class)));

		// One addAll per enum; with no enums the generated method returns an empty list.
		for (GeneratedClass enumClass : enums.values()) {
			keyRetriever.body().add(keyList.invoke("addAll").arg(ExpressionFactory.invoke(enumToList).arg(enumClass.dotclass())));
		}
		keyRetriever.body()._return(keyList);


	}


    /**
     * True when any annotation from getAnnotations is an XmlSeeAlso; the scan always runs through
     * all annotations.
     */
    private boolean hasXmlSeeAlsoAnnotation(Class<?> clazz) {
        boolean hasAnnotation = false;
        for (Annotation annotation : clazz.getAnnotations()) {
            if (annotation instanceof XmlSeeAlso) {
                hasAnnotation = true;
            }
        }
        return hasAnnotation;
    }

    public void addMetaDataRetriever() {
        // Kept in a field so that the generated getMetaData can call it.
        this.classRetriever = connectorClass.method(1, codeModel.ref(Class.class).narrow(codeModel.wildcard()), "getClassFromMetaDataKey");
        classRetriever.param(codeModel._ref(MetaDataKey.class), "key");

        //getMetaData
        final GeneratedMethod retriever = connectorClass.method(1, codeModel._ref(MetaData.class), "getMetaData");

        retriever.annotate(MetaDataRetriever.class);

        retriever._throws(Exception.class);
        GeneratedVariable var = retriever.param(codeModel._ref(MetaDataKey.class), "key");
        GeneratedVariable objBuilder = retriever.body().decl(codeModel._ref(PojoMetaDataBuilder.class), "builder", ExpressionFactory._new(codeModel._ref(DefaultMetaDataBuilder.class)).invoke("createPojo").arg(ExpressionFactory.invoke(classRetriever).arg(var)));
        GeneratedVariable model = retriever.body().decl(codeModel._ref(MetaDataModel.class), "model", objBuilder.invoke("build"));
        GeneratedVariable metaData = retriever.body().decl(codeModel._ref(MetaData.class), "metaData", ExpressionFactory._null());
        metaData.init(ExpressionFactory._new(codeModel.ref(DefaultMetaData.class)).arg(model));
        retriever.body()._return(metaData);
    }

}
