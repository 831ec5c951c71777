/*
 * Resolves, for EMF model objects, whether they can be indexed, linked or extracted, by reading
 * contributions to one Eclipse extension point and caching each answer. The single shared instance
 * is reached through EXTENSION_MANAGER. Each query first checks its cache of "true"/"false"
 * strings and rescans every contribution only on a miss. isAvailableRelation2 also fills the
 * indexable set that isIndexable reads, so isIndexable finds nothing until relations have been
 * scanned at least once.
 */
package com.drarara.xdi.designer.core.indexation;

import com.drarara.xdi.designer.core.models.ICacheWithMetaTypeName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * A bridge to the extension point "com.drarara.xdi.designer.core.index.register".
 * 
 */
public class IndexationRegisterExtension {

  /**
   * Single shared instance; the constructor is private, so every caller shares the same caches.
   */
  public static final IndexationRegisterExtension EXTENSION_MANAGER = new IndexationRegisterExtension();

  private static final String EXTENSION_POINT_ID = "com.drarara.xdi.designer.core.index.register"; //$NON-NLS-1$

  private static final String EXTENSION_FILE = "extensionFile"; //$NON-NLS-1$

  /**
   * File extensions declared by contributions, each mapped to "true"; built lazily by
   * getExtensionFile.
   */
  private Map<String, String> extensionFile;

  /**
   * Per file extension, a map from an object's runtime class string to "true" or "false", as
   * decided by isAvailableSource.
   */
  private Map<String, Map<String, String>> classMap = new HashMap<>();

  /**
   * Keyed by runtime class string plus "/" plus feature name, holding the cached "true"/"false"
   * answer of isAvailableRelation2.
   */
  private Map<String, String> classRelationMap = new TreeMap<>();

  /**
   * Source EClasses of relations, collected as a side effect of scanning in isAvailableRelation2;
   * the scan can stop at its first match, so the set may hold only part of the declared classes.
   */
  private Set<EClass> indexable = new HashSet<>();

  private IndexationRegisterExtension() {
  }

  /**
   * Built once, on first call; duplicate extensions collapse into one key, and if an error stops
   * the loop, the partial map is kept because it is no longer null.
   */
  public Map<String, String> getExtensionFile() {
    if (this.extensionFile == null) {
      try {
        this.extensionFile = new HashMap<>();
        for (final IConfigurationElement e : this.getAllExtensions()) {
          final String name = e.getAttribute(EXTENSION_FILE);
          this.extensionFile.put(name, "true"); //$NON-NLS-1$
        }
      } catch (final Throwable e) {
        e.printStackTrace();
      }
    }
    return this.extensionFile;
  }

  private IConfigurationElement[] getAllExtensions() throws Exception {

    final IExtensionRegistry registry = Platform.getExtensionRegistry();
    final IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTENSION_POINT_ID);

    if (extensionPoint == null) {
      try {
        throw new Exception("unable to resolve extension-point: " //$NON-NLS-1$
            + EXTENSION_POINT_ID);
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
    return extensionPoint.getConfigurationElements();

  }

  /**
   * The answer is cached per Java class rather than per instance, so two objects of one
   * implementation class always get the same result for a given feature.
   */
  public boolean isAvailableRelation2(final EStructuralFeature ft, final EObject eobject) {
    final String key = eobject.getClass().toString() + "/" + ft.getName(); //$NON-NLS-1$
    if (classRelationMap.get(key) != null) {
      if (classRelationMap.get(key).equals("true")) { //$NON-NLS-1$
        return true;
      } else {
        return false;
      }
    }
    try {
      for (final IConfigurationElement e : this.getAllExtensions()) {
        for (final IConfigurationElement relation : e.getChildren("relation")) { //$NON-NLS-1$
          final String srcClassName = relation.getAttribute("class"); //$NON-NLS-1$
          final String srcNamespace = relation.getAttribute("modelNamespace"); //$NON-NLS-1$
          if (srcNamespace != null) {
            final EPackage pack = EPackage.Registry.INSTANCE.getEPackage(srcNamespace);
            // Only the text after the last dot is looked up in the package, so "a.b.Table"
            // resolves the classifier "Table"; names without a dot are skipped.
            if (pack != null && srcClassName != null && srcClassName.contains(".")) { //$NON-NLS-1$
              final EClassifier eClass = pack.getEClassifier(srcClassName
                  .substring(srcClassName.lastIndexOf(".") + 1)); //$NON-NLS-1$
              if (eClass instanceof EClass) {
                indexable.add((EClass) eClass);
              }
            }
          }
          if (srcClassName != null) {
            for (final IConfigurationElement ref : relation.getChildren("ref")) { //$NON-NLS-1$
              final String trgClassName = ref.getAttribute("class"); //$NON-NLS-1$
              Arrays.asList(ref.getAttribute("featureName").split(",")); //$NON-NLS-1$ //$NON-NLS-2$
              final String trgNamespace = ref.getAttribute("modelNamespace"); //$NON-NLS-1$
              if (trgNamespace != null) {
                final EPackage pack = EPackage.Registry.INSTANCE.getEPackage(trgNamespace);
                if (pack != null && trgClassName != null && trgClassName.contains(".")) { //$NON-NLS-1$
                  final EClassifier eClass = pack.getEClassifier(trgClassName
                      .substring(trgClassName.lastIndexOf(".") + 1)); //$NON-NLS-1$
                  if (eClass instanceof EClass) {
                    // The first target EClass that the object is an instance of caches "true" and
                    // ends the scan.
                    if (((EClass) eClass).isInstance(eobject)) {
                      classRelationMap.put(key, "true"); //$NON-NLS-1$
                      return true;
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
    // Reached when no target matched or the scan failed, so both cases are remembered as "false"
    // and later calls no longer rescan.
    classRelationMap.put(key, "false"); //$NON-NLS-1$
    return false;
  }

  /**
   * Relies on the indexable set filled by isAvailableRelation2; an object is indexable if it is an
   * instance of any collected EClass.
   */
  public boolean isIndexable(final EObject o) {
    for (final EClass c : indexable) {
      if (c.isInstance(o))
        return true;
    }
    return false;
  }

  /**
   * Looks up the cache for the resource's file extension, then the object's runtime class, and
   * only rescans contributions on a miss.
   */
  public boolean isAvailableSource(final Resource r, final EObject source) {
    Map<String, String> map = classMap.get(r.getURI().fileExtension());

    if (map != null) {
      String val = null;
      if ((val = map.get(source.getClass().toString())) != null) {
        if (val.equals("true")) { //$NON-NLS-1$
          return true;
        }
        return false;
      }
    }

    try {

      // Only objects exposing a meta type name can ever be accepted; any other object falls
      // through to a cached "false".
      final Object result = source instanceof ICacheWithMetaTypeName ? ((ICacheWithMetaTypeName) source).getMetaTypeName() : null;

      if (result != null) {
        for (final IConfigurationElement e : this.getAllExtensions()) {
          final String extension = e.getAttribute(EXTENSION_FILE);
          if (extension.equals(r.getURI().fileExtension())) {
            map = classMap.get(extension);
            if (map == null) {
              map = new TreeMap<>();
              classMap.put(extension, map);
            }

            for (final IConfigurationElement relation : e.getChildren("relation")) { //$NON-NLS-1$
              // Only relations marked extract="true" are considered, and their class attribute
              // must equal the meta type name as a whole string, not just its last segment.
              if (relation.getAttribute("extract") != null && relation.getAttribute("extract").equals("true")) { //$NON-NLS-1$ //$NON-NLS-2$
                final String srcClassName = relation.getAttribute("class"); //$NON-NLS-1$

                if (srcClassName != null) {
                  if (result.toString().equals(srcClassName)) {
                    map.put(source.getClass().toString(), "true"); //$NON-NLS-1$
                    return true;
                  }
                }

              }

            }

          }
        }
      }

    } catch (final Exception e) {

    }
    // Exceptions from the scan are swallowed above and end here; a resource without a file
    // extension gets no cached "false" and is rescanned next time.
    if (r.getURI().fileExtension() != null) {
      Map<String, String> m = classMap.get(r.getURI().fileExtension());
      if (m == null) {
        m = new TreeMap<>();
        classMap.put(r.getURI().fileExtension(), m);
      }
      m.put(source.getClass().toString(), "false"); //$NON-NLS-1$
    }
    return false;
  }

}
