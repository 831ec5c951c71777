package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.services.IRegistryService.IRegistrationContribution;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

/**
 * A contribution as the designer's model bundles hand them in. Its items are given in code, or
 * loaded from a ".contrib" file whose lines "fileId;techCode;levelCode;levelName;imageURI" are
 * level codes. Null items stand for a contribution that gives none.
 */
@SuppressWarnings("rawtypes")
public class TestContribution extends ResourceImpl implements IRegistrationContribution {

	public static final String EXTENSION = "contrib"; //$NON-NLS-1$

	private final Map<Class, List<Object>> items = new LinkedHashMap<>();

	public TestContribution(URI uri) {
		super(uri);
	}

	/** Makes ".contrib" files loadable by URI, as a model bundle registers its factory. */
	public static void registerFactory() {
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(EXTENSION,
				(Resource.Factory) TestContribution::new);
	}

	public TestContribution with(Class type, Object... typeItems) {
		items.put(type, typeItems == null ? null : new ArrayList<>(List.of(typeItems)));
		return this;
	}

	@Override
	protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
		List<Object> levels = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			String[] f = line.split(";"); //$NON-NLS-1$
			levels.add(new LevelCodeInfo(f[0], f[1], f[2], f[3], URI.createURI(f[4])));
		}
		items.put(LevelCodeInfo.class, levels);
	}

	@Override
	public List<Class> getContributedRegistries() {
		return new ArrayList<>(items.keySet());
	}

	@Override
	public List<Object> createRegistryItemsFor(Class type) {
		return items.get(type) == null ? null : new ArrayList<>(items.get(type));
	}
}
