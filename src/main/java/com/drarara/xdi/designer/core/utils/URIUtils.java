/*
 * Derives workspace and plugin URIs for files related to a model: its diagram, built artifacts
 * under indy.build, and cross-model data. Most built-file methods share getBuiltFolder, which
 * mirrors the model's folder under the project's indy.build folder. getMappingBuiltFiles combines
 * them, optionally filtering with the resolver's existence check, and adds reference files found
 * on disk next to the built proc file. getDiagramURI consults ICacheService to map a model to its
 * source resource before deriving the diagram location.
 */
package com.drarara.xdi.designer.core.utils;

import com.drarara.xdi.designer.core.Constants;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.XDIModelURIResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

public class URIUtils {

	/**
	 * Diagram kinds chosen in getDiagramURI from the file extension; a type of -1 there means
	 * neither.
	 */
	private final static int TYPE_MAP = 1;
	private final static int TYPE_PROC = 2;
	private final static String CHAR_AND = "&";
	private final static String ENCODED_AND = "%26";

	private URIUtils() {
		super();
	}

	/**
	 * Normalize the fragment and replace special characters.
	 * 
	 * @param fragment fragment to normalize
	 * @return the normalized fragment
	 */
	public static String normalizeResourceFragment(String fragment) {
		// '&' and '?' become %26 and %3F, so a&b?c becomes a%26b%3Fc; other characters, including
		// '%', are left as they are.
		return fragment //
				.replace(CHAR_AND, ENCODED_AND)//
				.replace("?","%3F");
	}

	/**
	 * Only platform:/resource URIs with a path give a result: platform:/resource/P/a%20b.map
	 * becomes the decoded path /P/a b.map. Null input and other schemes return null.
	 */
	public static IPath toPath(URI uri) {
		if (uri != null) {
			final String scheme = uri.scheme();
			if ("platform".equals(scheme)//
					&& uri.segmentCount() > 1//
					&& "resource".equals(uri.segment(0))) {
				final StringBuilder platformResourcePath = new StringBuilder();
				for (int j = 1, size = uri.segmentCount(); j < size; ++j) {
					platformResourcePath.append('/');
					platformResourcePath.append(URI.decode(uri.segment(j)));
				}
				return new Path(platformResourcePath.toString());
			}
		}
		return null;
	}

	/**
	 * Returns null when the model URI has no file extension. Extensions starting with map or proc
	 * pick the diagram subfolder and extension; any other extension gets neither.
	 */
	public static URI getDiagramURI(URI modelURI) {
	    URI diagramResourceUri = null;
	    int type = -1;
        if (modelURI.fileExtension() != null) {
            if (modelURI.fileExtension().startsWith("map")) {
                type = TYPE_MAP;
            } else if (modelURI.fileExtension().startsWith("proc")) {
                type = TYPE_PROC;
            }
            ICacheService cacheService = E4InjectorHelper.getService(ICacheService.class);
            URI semanticUri = modelURI;
            // The source id is looked up without the fragment first, then with it. When found, the
            // diagram is derived from the resource registered for that id rather than from
            // modelURI.
            String semanticSourceId = cacheService.getSourceId(modelURI.trimFragment());
            if (semanticSourceId == null) {
                semanticSourceId = cacheService.getSourceId(modelURI);
            }
            if (semanticSourceId != null) {
                semanticUri = cacheService.findResourceURIByFileId(semanticSourceId);
            }

            if (modelURI.isPlatformPlugin()) {
                // For platform:/plugin URIs, segment(1) is the plugin id. Without a cache hit,
                // platform:/plugin/com.indy.environment/x/a.map gives
                // com.indy.environment/x/indy.diagram/map/a.map_diagram, dropping the leading
                // plugin segment and the file name.
                if (modelURI.segment(1).equals("com.indy.environment")) {

                    IPath p = new Path("");
                    for (int i = 1; i < semanticUri.segmentCount() - 1; i++) {
                        p = p.append(URI.decode(semanticUri.segment(i)));
                    }
                    p = p.append("indy.diagram");

                    switch (type) {
                    case TYPE_MAP:
                        p = p.append("map");
                        break;
                    case TYPE_PROC:
                        p = p.append("proc");
                        break;
                    default:
                        break;
                    }

                    p = p.append(URI.decode(semanticUri.trimFileExtension().trimFragment().lastSegment()));
                    switch (type) {
                    case TYPE_MAP:
                        p = p.addFileExtension("map_diagram");
                        break;
                    case TYPE_PROC:
                        p = p.addFileExtension("proc_diagram");
                        break;
                    default:
                        break;
                    }
                    
                    diagramResourceUri = URI.createPlatformPluginURI(p.toString(), true);
                } else if (semanticSourceId == null) {
                    diagramResourceUri = null;
                } else {
                    diagramResourceUri = URI.createPlatformPluginURI("com.indy.gmf.map.diagram", true)//
                            .appendSegment(semanticSourceId + "-proc")//
                            .appendFileExtension("proc_diagram");
                }
            } else {
                // Not plugin
                if (type == TYPE_PROC && "indy.build".equals(semanticUri.segment(2))) {
                    if (semanticSourceId == null) {
                        diagramResourceUri = null;
                    } else {
                        diagramResourceUri = URI.createPlatformPluginURI("com.indy.gmf.map.diagram", true)//
                                .appendSegment(semanticSourceId)//
                                .appendFileExtension("proc_diagram");
                    }
                } else {
                    // Workspace models get a sibling indy.diagram folder:
                    // platform:/resource/P/f/a.map gives
                    // platform:/resource/P/f/indy.diagram/map/a.map_diagram.
                    IPath p = new Path("");
                    for (int i = 1; i < semanticUri.segmentCount() - 1; i++) {
                        p = p.append(URI.decode(semanticUri.segment(i)));
                    }
                    p = p.append("indy.diagram");

                    switch (type) {
                    case TYPE_MAP:
                        p = p.append("map");
                        break;
                    case TYPE_PROC:
                        p = p.append("proc");
                        break;
                    default:
                        break;
                    }

                    p = p.append(URI.decode(semanticUri.trimFileExtension().trimFragment().lastSegment()));

                    switch (type) {
                    case TYPE_MAP:
                        p = p.addFileExtension("map_diagram");
                        break;
                    case TYPE_PROC:
                        p = p.addFileExtension("proc_diagram");
                        break;
                    default:
                        break;
                    }
                    
                    diagramResourceUri = convertIPathToEMFURI2(p);
                }
            }
        }
	    return diagramResourceUri;
	}

	public static URI convertIPathToEMFURI2(IPath path) {

		return URI.createPlatformResourceURI(path.toString(), true);
	}

	/**
	 * Builds indy.build followed by the folders between the project and the file, skipping segment
	 * 0 (resource) and segment 1 (the project): platform:/resource/P/f/g/a.map gives
	 * indy.build/f/g. Returns null only for a null URI.
	 */
	private static IPath getBuiltFolder(URI resourceFile) {
		if (resourceFile != null) {
			IPath p = new Path("indy.build");
			for (int i = 2; i < resourceFile.segmentCount() - 1; i++) {
				p = p.append("/" + resourceFile.segment(i));
			}
			return p;
		}
		return null;
	}

	/**
	 * Joins the project, built folder and file base name: platform:/resource/P/f/a.map gives
	 * platform:/resource/P/indy.build/f/a.proc. Segments are copied still encoded, and the URI is
	 * created with encoding off; the sibling methods below follow the same pattern with other
	 * extensions.
	 */
	public static URI getMappingBuiltProcFile(URI mappingResourceURI) {
		final IPath p = getBuiltFolder(mappingResourceURI);
		if (p != null) {
			return URI.createPlatformResourceURI(
					mappingResourceURI.segment(1) + "/" + p.toString() + "/" + mappingResourceURI.trimFragment().trimFileExtension().lastSegment() + ".proc",
					false);
		}
		return null;
	}

	public static URI getMappingBuiltXdgMdFile(URI mappingResourceURI) {
		final IPath p = getBuiltFolder(mappingResourceURI);
		if (p != null) {
			return URI.createPlatformResourceURI(
					mappingResourceURI.segment(1) + "/" + p.toString() + "/" + mappingResourceURI.trimFragment().trimFileExtension().lastSegment() + ".xdg.md",
					false);
		}
		return null;
	}

	public static URI getMappingBuiltMdFile(URI mappingResourceURI) {
		final IPath p = getBuiltFolder(mappingResourceURI);
		if (p != null) {
			return URI.createPlatformResourceURI(
					mappingResourceURI.segment(1) + "/" + p.toString() + "/" + mappingResourceURI.trimFragment().trimFileExtension().lastSegment() + ".md",
					false);
		}
		return null;
	}

	/**
	 * Unlike the indy.build methods, this places the diagram beside the mapping, under the build
	 * and diagram directories named in Constants.
	 */
	public static URI getProcDiagramURI(URI mappingResourceURI) {
		return mappingResourceURI.trimSegments(1)//
				.appendSegment(Constants.indyWorkBuildDirectoryName)//
				.appendSegment(Constants.indyMapDiagramDirectory)//
				.appendSegment(mappingResourceURI.trimFileExtension().lastSegment() + ".proc_diagram");

	}

	public static URI getMappingRef(URI mappingResourceURI) {
		final IPath p = getBuiltFolder(mappingResourceURI);
		if (p != null) {
			return URI.createPlatformResourceURI(
					mappingResourceURI.segment(1) + "/" + p.toString() + "/" + mappingResourceURI.trimFragment().trimFileExtension().lastSegment() + ".map_ref",
					false);
		}
		return null;
	}

	/**
	 * Keeps the full file name, extension included, so a.map gives a.map.cross.
	 */
	public static URI getCrossModelURI(URI resourceURI) {
		final IPath p = getBuiltFolder(resourceURI);
		if (p != null) {
			return URI.createPlatformResourceURI(resourceURI.segment(1) + "/" + p.toString() + "/" + resourceURI.trimFragment().lastSegment() + ".cross", false);
		}
		return null;
	}

	/**
	 * Adds the md, proc and xdg.md URIs in that order; with checkExistance false they are added
	 * without asking the resolver.
	 */
	public static Collection<URI> getMappingBuiltFiles(URI mappingURI, XDIModelURIResolver resolver, boolean checkExistance) {
		final List<URI> res = new ArrayList<>();

		final URI mdURI = getMappingBuiltMdFile(mappingURI);
		if (!checkExistance || resolver.exists(mdURI)) {
			res.add(mdURI);
		}

		final URI procURI = getMappingBuiltProcFile(mappingURI);
		if (!checkExistance || resolver.exists(procURI)) {
			res.add(procURI);
		}
		final URI xdgMdURI = getMappingBuiltXdgMdFile(mappingURI);
		if (!checkExistance || resolver.exists(xdgMdURI)) {
			res.add(xdgMdURI);
		}

		
		// Reference files are found by listing the folder of the resolved proc file, so only that
		// folder must exist. When the proc URI does not resolve, only the fixed URIs are returned.
		final File f = resolver.resolve(procURI);
		if(f == null) {
		    return res;
		}
		
		final String mappingFileName = URI.decode(mappingURI.trimFileExtension().lastSegment());
		final String[] builtFiles = f.getParentFile().list();
		if (builtFiles != null) {
			for (String s : builtFiles) {
				// Mapping a.map picks up files such as a-ref-1.md and returns them as URIs beside
				// the proc URI.
				if (procURI != null && s.startsWith(mappingFileName + "-ref-") && s.endsWith(".md")) {
					// s already carries the ".md" extension
					URI ref = procURI.trimSegments(1).appendSegment(s);
					res.add(ref);
				}
			}
		}
		return res;
	}
}
