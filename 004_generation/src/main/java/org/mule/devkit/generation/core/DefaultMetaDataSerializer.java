/*
 * Adds to a generated connector a public method named getMataDataKeys, annotated with
 * @MetaDataKeyRetriever. Its generated body creates an empty ArrayList of DefaultMetaDataKey,
 * declares a Class<?> variable set to List.class and returns the list. The types map is not read
 * by either method.
 */
package org.mule.devkit.generation.core;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mule.api.annotations.MetaDataKeyRetriever;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.devkit.model.code.CodeModel;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedBlock;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;

public class DefaultMetaDataSerializer implements MetaDataSerializer {
	
	@Override
	public void generateMetaDataKey( GeneratedClass connector, Map<String, GeneratedClass> types ) {
		
		// Types are referenced through the connector's own code model, so they resolve in the same
		// model that writes the class.
		CodeModel codeModel = connector.owner();
		
        GeneratedMethod processor = connector.method(Modifier.PUBLIC, List.class, DefaultMetaDataKey.class, "getMataDataKeys");

        processor.annotate(codeModel.ref(MetaDataKeyRetriever.class));
        
        GeneratedBlock body = processor.body();
        
        GeneratedVariable list = body.decl(codeModel.ref(List.class).narrow(DefaultMetaDataKey.class), "list");
        // The generated line is List<DefaultMetaDataKey> list = new
        // ArrayList<DefaultMetaDataKey>().
        list.init( ExpressionFactory._new(codeModel.ref(ArrayList.class).narrow(DefaultMetaDataKey.class)));
        
        GeneratedVariable type = body.decl(codeModel.ref(Class.class).narrow(codeModel.wildcard()), "type");
        // The generated line is Class<?> type = List.class.
        type.init(ExpressionFactory.dotclass(codeModel.ref(List.class)));

        
        // The generated method returns the list, which is still empty, so it yields no keys.
        body._return(list);
		
	}
	
	@Override
	public void generateMetaDataRetriever( GeneratedClass connector, Map<String, GeneratedClass> types ) {
		
	}
}
