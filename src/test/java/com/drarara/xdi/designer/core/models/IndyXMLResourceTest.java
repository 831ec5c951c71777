/*
 * Saves and loads TestModels models through IndyXMLResource in the shared host's workspace.
 * References across xmd files are written with file-id parameters and resolved through the cache
 * service, while references into files without such ids keep their plain file. Duplicate ids fail
 * a load only under the detect option, and reinitAllId renames ids from a base name and the file
 * kind. Each test calls TestModels.init first, and files go under the workspace's models folder.
 */
package com.drarara.xdi.designer.core.models;

import static com.drarara.xdi.designer.core.models.TestModels.element;
import static com.drarara.xdi.designer.core.models.TestModels.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.TestHost;
import com.drarara.xdi.designer.core.models.TestModels.TestElement;
import com.drarara.xdi.designer.core.models.TestModels.TestObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.jupiter.api.Test;

class IndyXMLResourceTest {

	static URI modelFile(String name) throws Exception {
		// The workspace is the one TestHost cleared at start, so these files are written afresh on
		// each run.
		return URI.createFileURI(new File(TestHost.get().getWorkspace(), "models/" + name).getAbsolutePath()); //$NON-NLS-1$
	}

	@Test
	void referencesToOtherModelsAreSavedWithFileIdsAndResolvedThroughTheCache() throws Exception {
		TestModels.init();
		URI bURI = modelFile("b.xmd"); //$NON-NLS-1$
		URI aURI = modelFile("a.xmd"); //$NON-NLS-1$
		ResourceSet resourceSet = new ResourceSetImpl();
		TestElement b1 = element("b1", "Bee"); //$NON-NLS-1$ //$NON-NLS-2$
		Resource b = resourceSet.createResource(bURI);
		b.getContents().add(root(b1));
		b.save(null);
		// Tells the cache that id b1 lives in b.xmd; loading a later finds the target through this
		// entry.
		TestHost.get().getCacheService().enableResources(Map.of("b1", bURI)); //$NON-NLS-1$
		Resource a = resourceSet.createResource(aURI);
		a.getContents().add(root(element("a1", "Ay", b1))); //$NON-NLS-1$ //$NON-NLS-2$
		a.save(null);
		String saved = Files.readString(new File(aURI.toFileString()).toPath());
		// The reference is written as resource.xmd#b1, followed by ?fileId=b1$type=xmd$name=Bee?,
		// carrying the target's id, file type and name.
		assertTrue(saved.contains("href=\"resource.xmd#b1?fileId=b1$type=xmd$name=Bee?\""), saved); //$NON-NLS-1$

		// A fresh resource set has nothing loaded, so the target must be found through the
		// reference parameters and the cache.
		IndyXMLResource loaded = (IndyXMLResource) new ResourceSetImpl().getResource(aURI, true);
		// The resource's file id is a1, the same id the external fragment below carries.
		assertEquals("a1", loaded.getId()); //$NON-NLS-1$
		TestObject loadedRoot = (TestObject) loaded.getContents().get(0);
		TestElement a1 = (TestElement) loadedRoot.eContents().get(0);
		EObject target = ((List<?>) a1.eGet(TestModels.REFS)).stream().map(EObject.class::cast).findFirst().get();
		// The target comes back resolved, not as a proxy, and lives under b.xmd's URI.
		assertFalse(target.eIsProxy());
		assertEquals("Bee", ((TestElement) target).getName()); //$NON-NLS-1$
		assertEquals(bURI, target.eResource().getURI());
		// the root is no extraction source: only the external fragment carries the parameters
		assertEquals("/", loaded.getURIFragment(loadedRoot)); //$NON-NLS-1$
		assertEquals("/?fileId=a1$type=xmd?", loaded.getExternalURIFragment(loadedRoot)); //$NON-NLS-1$
	}

	@Test
	void referencesToObjectsWithoutFileIdKeepTheirFile() throws Exception {
		TestModels.init();
		// Registers a factory in the global registry for the xmi extension, so c.xmi is saved as
		// plain XMI.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl()); //$NON-NLS-1$
		URI cURI = modelFile("c.xmi"); //$NON-NLS-1$
		URI aURI = modelFile("refersToC.xmd"); //$NON-NLS-1$
		ResourceSet resourceSet = new ResourceSetImpl();
		TestElement c1 = element("c1", "Sea"); //$NON-NLS-1$ //$NON-NLS-2$
		Resource c = resourceSet.createResource(cURI);
		c.getContents().add(root(c1));
		c.save(null);
		Resource a = resourceSet.createResource(aURI);
		a.getContents().add(root(element("a1", "Ay", c1))); //$NON-NLS-1$ //$NON-NLS-2$
		a.save(null);

		EObject loaded = new ResourceSetImpl().getResource(aURI, true).getContents().get(0).eContents().get(0);
		TestElement target = (TestElement) ((List<?>) loaded.eGet(TestModels.REFS)).get(0);
		assertEquals("Sea", target.getName()); //$NON-NLS-1$
		// The reference is loaded back from c.xmi itself.
		assertEquals(cURI, target.eResource().getURI());
	}

	@Test
	void duplicateIdsFailTheLoadOnlyWhenAsked() throws Exception {
		TestModels.init();
		URI uri = modelFile("dup.xmd"); //$NON-NLS-1$
		Resource r = new ResourceSetImpl().createResource(uri);
		r.getContents().add(root(element("d0", "first"), element("dup", "x"), element("dup", "y"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		r.save(null);

		// Without the option the load keeps all three elements, the duplicate included.
		assertEquals(3, new ResourceSetImpl().getResource(uri, true).getContents().get(0).eContents().size());
		ResourceSet checking = new ResourceSetImpl();
		checking.getLoadOptions().put(EMFResourceOptions.LOAD_OPTION_DETECT_DUPLICATED_ID, Boolean.TRUE);
		// With LOAD_OPTION_DETECT_DUPLICATED_ID the load throws, and the resource stays in the set
		// with the error as its first diagnostic.
		assertThrows(RuntimeException.class, () -> checking.getResource(uri, true));
		// Asking with load false returns that failed resource, so its errors can be read.
		Resource.Diagnostic error = checking.getResource(uri, false).getErrors().get(0);
		assertTrue(error instanceof ModelWithDuplicateIdException);
		// The message starts with the duplicate-id text formatted with dup; more text may follow.
		assertTrue(error.getMessage().startsWith(String.format(Messages.IndyXMLResource_duplicateIdErrorMessage, "dup")), //$NON-NLS-1$
				error.getMessage());
	}

	/**
	 * Builds an unsaved resource at a platform path with one root holding the elements, and forces
	 * useUUIDs so both id modes can be tested.
	 */
	private static IndyXMLResource resource(String platformPath, boolean uuids, TestElement... elements) {
		IndyXMLResource r = new IndyXMLResource(URI.createPlatformResourceURI(platformPath, true)) {
			@Override
			protected boolean useUUIDs() {
				return uuids;
			}
		};
		r.getContents().add(root(elements));
		return r;
	}

	@Test
	void reinitAllIdGivesNewIdsWithTheFirstElementRules() throws Exception {
		TestModels.init();
		TestElement first = element("old1", "a"); //$NON-NLS-1$ //$NON-NLS-2$
		TestElement second = element("old2", "b"); //$NON-NLS-1$ //$NON-NLS-2$
		// In x.proc the first element becomes the base plus -proc, giving main-proc. The returned
		// map goes from each old id to its new one, and the second element gets some new id other
		// than old2.
		Map<String, String> ids = resource("/P/x.proc", false, first, second).reinitAllId("main", new HashMap<>()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("main-proc", first.getId()); //$NON-NLS-1$
		assertEquals(Map.of("old1", "main-proc", "old2", second.getId()), ids); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertNotEquals("old2", second.getId()); //$NON-NLS-1$

		TestElement flow = element("old", "a"); //$NON-NLS-1$ //$NON-NLS-2$
		// In an .md file the first element gets -flow instead.
		resource("/P/x.md", false, flow).reinitAllId("main", new HashMap<>()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("main-flow", flow.getId()); //$NON-NLS-1$
		TestElement stage = element("x-Stage-1", "a"); //$NON-NLS-1$ //$NON-NLS-2$
		// Here old id x-Stage-1 in x-ref-1.md becomes main-Stage-1: the leading x is replaced by
		// main and -Stage-1 is kept.
		resource("/P/x-ref-1.md", false, stage).reinitAllId("main", new HashMap<>()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("main-Stage-1", stage.getId()); //$NON-NLS-1$

		TestElement uuidFirst = element("u1", "a"); //$NON-NLS-1$ //$NON-NLS-2$
		TestElement uuidSecond = element("u2", "b"); //$NON-NLS-1$ //$NON-NLS-2$
		IndyXMLResource uuids = resource("/P/y.proc", true, uuidFirst, uuidSecond); //$NON-NLS-1$
		// With useUUIDs true the ids are read through getID. The same first-element rule still
		// gives main-proc, and the second's new id is found in the returned map under its old one.
		String oldSecondId = uuids.getID(uuidSecond);
		Map<String, String> uuidIds = uuids.reinitAllId("main", new HashMap<>()); //$NON-NLS-1$
		assertEquals("main-proc", uuids.getID(uuidFirst)); //$NON-NLS-1$
		assertEquals(uuids.getID(uuidSecond), uuidIds.get(oldSecondId));
		assertNotEquals(oldSecondId, uuids.getID(uuidSecond));
	}
}
