/*
 * Checks the cache helpers. It covers parsing model URI fragments shaped like
 * id?fileId=…$key=value?, and how cache events decide which URIs they concern and which source id
 * they keep. It also checks the predicate that decides from the cache's view of a file whether a
 * model may be built. The buildable test writes files in several states and registers them all
 * with the cache service, so every verdict comes from the same cache state.
 */
package com.drarara.xdi.designer.core.services.cache;

import static com.drarara.xdi.designer.core.models.TestModels.element;
import static com.drarara.xdi.designer.core.models.TestModels.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.TestHost;
import com.drarara.xdi.designer.core.models.TestModels;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.core.utils.MappingBuildablePredicate;
import com.drarara.xdi.designer.host.DesignerHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;

class CacheEventsTest {

	@Test
	void fragmentsAreParsedForFileIdsElementIdsNamesAndTypes() {
		// Fields after fileId are separated by $ and values are percent-decoded, so f%201 gives "f
		// 1". A name value ends at the next =, so name=Load=x yields Load.
		String fragment = "e1?fileId=f%201$type=map$name=Load=x?"; //$NON-NLS-1$
		assertEquals("f 1", CacheHelper.extractFileID(fragment)); //$NON-NLS-1$
		assertEquals("e1", CacheHelper.extractEltID(fragment)); //$NON-NLS-1$
		assertEquals("map", CacheHelper.extractEltType(fragment)); //$NON-NLS-1$
		assertEquals("Load", CacheHelper.extractEltName(fragment)); //$NON-NLS-1$
		// Missing parts yield null, while a fragment with no ? is all element id.
		assertNull(CacheHelper.extractFileID("e1")); //$NON-NLS-1$
		assertNull(CacheHelper.extractEltName("e1?fileId=f1?")); //$NON-NLS-1$
		assertEquals("e1", CacheHelper.extractEltID("e1")); //$NON-NLS-1$ //$NON-NLS-2$

		// The proxy's own id and name are x and n. The proxy overloads return p1 and P from its
		// proxy URI's fragment instead.
		EObject proxy = element("x", "n"); //$NON-NLS-1$ //$NON-NLS-2$
		((InternalEObject) proxy).eSetProxyURI(URI.createURI("file:/m.xmd#p1?fileId=f2$name=P?")); //$NON-NLS-1$
		assertEquals("f2", CacheHelper.extractFileID(proxy)); //$NON-NLS-1$
		assertEquals("p1", CacheHelper.extractEltID(proxy)); //$NON-NLS-1$
		assertEquals("P", CacheHelper.extractEltName(proxy)); //$NON-NLS-1$
		assertEquals("p1?fileId=f2$name=P?", CacheHelper.getURIFragment(proxy)); //$NON-NLS-1$
	}

	@Test
	void eventsConcernTheirFileAndFileIdAndLookTheSourceIdUpOnce() throws Exception {
		DesignerHost host = TestHost.get();
		URI model = URI.createFileURI("/events/m.xmd"); //$NON-NLS-1$
		// An event concerns URIs on the same file, and any URI whose fragment carries its file id
		// evt1, even at another path.
		CacheEventURI event = new CacheEventURI("evt1", model, CacheEventURI.Type.ADDED, false); //$NON-NLS-1$
		assertTrue(event.concernURI(model.appendFragment("e1"))); //$NON-NLS-1$
		assertTrue(event.concernURI(URI.createURI("file:/moved/m.xmd#e1?fileId=evt1?"))); //$NON-NLS-1$
		assertFalse(event.concernURI(URI.createURI("file:/other/m.xmd#e1?fileId=evt2?"))); //$NON-NLS-1$

		// Once the model is registered as evt1, the event reports evt1 and keeps it even after the
		// same URI is registered again as evt1bis.
		host.getCacheService().enableResources(Map.of("evt1", model)); //$NON-NLS-1$
		CacheEventResource resourceEvent = new CacheEventResource(CacheEventResource.ADDED, CacheEventResource.EventType.ERROR, model, null);
		assertEquals("evt1", resourceEvent.getSourceID()); //$NON-NLS-1$
		host.getCacheService().enableResources(Map.of("evt1bis", model)); //$NON-NLS-1$
		assertEquals("evt1", resourceEvent.getSourceID()); //$NON-NLS-1$
	}

	@Test
	void onlyKnownExistingParsedCompleteAndSynchronizedModelsAreBuildable() throws Exception {
		TestModels.init();
		DesignerHost host = TestHost.get();
		File dir = new File(host.getWorkspace(), "buildable"); //$NON-NLS-1$
		dir.mkdirs();
		URI good = URI.createFileURI(new File(dir, "good.xmd").getAbsolutePath()); //$NON-NLS-1$
		URI dangling = URI.createFileURI(new File(dir, "dangling.xmd").getAbsolutePath()); //$NON-NLS-1$
		URI broken = URI.createFileURI(new File(dir, "broken.xmd").getAbsolutePath()); //$NON-NLS-1$
		URI changed = URI.createFileURI(new File(dir, "changed.xmd").getAbsolutePath()); //$NON-NLS-1$
		URI missing = URI.createFileURI(new File(dir, "missing.xmd").getAbsolutePath()); //$NON-NLS-1$
		// good and changed are saved as valid models. Each element's id is built from its file
		// name, for example ggood.xmd.
		for (URI uri : new URI[] { good, changed }) {
			Resource r = new ResourceSetImpl().createResource(uri);
			r.getContents().add(root(element("g" + uri.lastSegment(), "G"))); //$NON-NLS-1$ //$NON-NLS-2$
			r.save(null);
		}
		// dangling refers to a file id that nothing registers, and broken stops in an unclosed tag
		// on its second line.
		Files.writeString(new File(dangling.toFileString()).toPath(), "<xmd:Root xmlns:xmd=\"" + TestModels.NS_URI //$NON-NLS-1$
				+ "\"><elements id=\"d1\" refs=\"resource.xmd#zz?fileId=nowhere?\"/></xmd:Root>"); //$NON-NLS-1$
		Files.writeString(new File(broken.toFileString()).toPath(), "<xmd:Root xmlns:xmd=\"" + TestModels.NS_URI + "\">\n<elements"); //$NON-NLS-1$ //$NON-NLS-2$
		host.getCacheService().enableResources(
				Map.of("bGood", good, "bDangling", dangling, "bBroken", broken, "bChanged", changed, "bMissing", missing)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		File changedFile = new File(changed.toFileString());
		// Moving changed's timestamp forward after registration is expected to leave it out of
		// sync.
		changedFile.setLastModified(changedFile.lastModified() + 10000);

		ICacheService cacheService = E4InjectorHelper.getService(ICacheService.class);
		Predicate<URI> buildable = MappingBuildablePredicate.of(cacheService, LogManager.getLogger(CacheEventsTest.class));
		// Only good passes. An unregistered file, a registered but absent file, an unresolved
		// cross reference, a parse error and a changed file each fail.
		assertTrue(buildable.test(good));
		assertFalse(buildable.test(URI.createFileURI(new File(dir, "unknown.xmd").getAbsolutePath()))); //$NON-NLS-1$
		assertFalse(buildable.test(missing));
		assertFalse(buildable.test(dangling));
		assertFalse(buildable.test(broken));
		assertFalse(buildable.test(changed));
		assertTrue(cacheService.getSourceState(dangling).isMissingCrossReference());
		assertEquals(2, cacheService.getCacheState().getUnparsedResources().get(broken).getLine());
	}
}
