/*
 * Finds the templates that apply to a model object by evaluating the cases in the tpc
 * configuration files visible from the object's project, and caches the loaded configurations per
 * project. getTemplate(String, EObject) gets the project's ProjectInfo from the shared
 * ConfTracker, parses the criteria, evaluates the case trees and returns the referenced templates
 * sorted by proof. ConfTracker registers itself on first use and drops entries when projects or
 * tpc files change, so the next lookup reloads them. getTemplates bypasses that cache.
 */
package com.zenriza.ui.conf.custom.tool;

import com.zenriza.ui.conf.custom.Activator;
import com.zenriza.ui.conf.custom.Messages;
import com.zenriza.ui.conf.custom.preference.ConfPreferenceConstants;
import com.zenriza.ui.custom.out.Util;
import com.zenriza.ui.custom.out.emf.SharingReadOnlyEditingDomainFactory;
import com.semarchy.xdi.designer.core.models.InternalResourceURIConverter;
import com.semarchy.xdi.designer.core.services.ICacheService;
import com.semarchy.xdi.designer.core.services.cache.CacheEventResource;
import com.semarchy.xdi.designer.core.services.cache.CacheEventURI;
import com.semarchy.xdi.designer.core.services.cache.ICacheListener;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.stambia.tpc.Case;
import com.stambia.tpc.Conf;
import com.stambia.tpc.Template;
import com.stambia.tpc.util.custom.StbTpcResourceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.osgi.framework.ServiceRegistration;

public class ConfUtil {

	/**
	 * Per-project cache. It holds the loaded configurations, the cache-service timestamp they were
	 * loaded at (-1 means not loaded yet), parsed criteria maps keyed by the raw criteria string,
	 * and the template list computed for lastCriteria.
	 */
	static class ProjectInfo {
		List<Conf> confs = new ArrayList<Conf>();
		long lastTimeStamp = -1;
		String lastCriteria = null;
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		List<EObject> templates = null;
	}
	
	/**
	 * Owns every ProjectInfo and the graph of project references. Its synchronized methods share
	 * one lock, so lookups and invalidations do not interleave.
	 */
	static class ConfTracker implements IResourceChangeListener, IResourceDeltaVisitor, ICacheListener {
		
		Map<IProject, ProjectInfo> confs = new HashMap<IProject, ProjectInfo>();
		/**
		 * Maps each project seen to the projects it references directly. getAllDependants walks it
		 * in reverse to find the caches that depend on a changed project.
		 */
		Map<IProject, Set<IProject>> dependencies = new HashMap<IProject, Set<IProject>>();
		boolean inited = false;
		ServiceRegistration<ICacheListener> serviceRegistration = null;
		
		/**
		 * Reloads the configurations of the context's project and returns true when the project
		 * has no entry, was never loaded, or the cache-service timestamp has moved past the stored
		 * one. An object without a resource or resource set yields false.
		 */
		private synchronized boolean setConfs(EObject context) {
			ResourceSet resourceSet = context.eResource() != null ? context.eResource().getResourceSet() : null;
			if (resourceSet != null) {
				IFile file = Util.convertEMFURIToFile(context.eResource().getURI());
				ProjectInfo info = confs.get(file.getProject());
				ICacheService cacheService = E4InjectorHelper.getService(ICacheService.class);
				// A lastTimeStamp of -1 marks a fresh entry, so a new project loads even if the
				// service timestamp has not advanced.
				if (info == null || info.lastTimeStamp == -1 || info.lastTimeStamp < cacheService.getTimeStamp()) {
					if (info == null) {
						confs.put(file.getProject(), info = new ProjectInfo());
						try {
							// References are recorded once, when the entry is created. If reading
							// them fails the project gets an empty set, so it is never reported as
							// a dependant.
							dependencies.put(file.getProject(), new HashSet<IProject>(Arrays.asList(file.getProject().getReferencedProjects())));
						} catch (Exception ex) {
							dependencies.put(file.getProject(), new HashSet<IProject>());
						}
					}
						
					// Keeps the tpc URIs that lie in the project, in its transitive open
					// references or in the open global project, plus every plug-in tpc URI.
					List<URI> uris = cacheService.findResourceURI("(.)*.tpc");
					Set<IProject> prjsList = new HashSet<IProject>();
					if (file != null)
						getAllProjects(file.getProject(), prjsList);
					IProject globalProject = ResourcesPlugin.getWorkspace().getRoot().getProject("global");
					if (globalProject.exists() && globalProject.isOpen()) {
						prjsList.add(globalProject);
					}
					info.confs.clear();
					EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(context);
					// When the editing domain is the shared read-only one, the lock is taken on
					// the shared resource set instead of the context's own set.
					Object toSync = domain instanceof SharingReadOnlyEditingDomainFactory.CustomTransactionalEditingDomain ?
							SharingReadOnlyEditingDomainFactory.getSharedResourceSet() : resourceSet;
					synchronized (toSync) {
						for (IProject project : prjsList) {
							for (URI uri : uris) {
								// Segment 1 of a platform resource URI is the encoded project
								// name. For example, platform:/resource/My%20Prj/a.tpc decodes to
								// My Prj.
								if (uri.isPlatformResource() && project.getName().equals(URI.decode(uri.segment(1)))) {
									Conf conf = StbTpcResourceImpl.getConf(uri, resourceSet);
									info.confs.add(conf);
								}
							}
						}
						// Plug-in configurations apply to every project whatever its references,
						// and they are appended after the workspace ones.
						for (URI uri : uris) {
							if (uri.isPlatformPlugin() ) {
								Conf conf = StbTpcResourceImpl.getConf(uri, resourceSet);
								info.confs.add(conf);
							}
						}
					}
					info.lastTimeStamp = cacheService.getTimeStamp();
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Depth-first walk over open referenced projects. The add check stops at projects already
		 * visited, so reference cycles end.
		 */
		private void getAllProjects(IProject project, Set<IProject> prjsList) {
			if (!prjsList.add(project))
				return;
			try {
				for (IProject p : project.getReferencedProjects()) {
					if (p.exists() && p.isOpen())
						getAllProjects(p, prjsList);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Registers listeners on first use; a null entry or a reload clears the parsed criteria
		 * maps and the last template list so they are rebuilt.
		 */
		private synchronized ProjectInfo getProjectInfo(EObject base, String criteria) {
			if (!inited)
				init();
		
			IFile file = Util.convertEMFURIToFile(base.eResource().getURI());
			ProjectInfo projectInfo = confs.get(file.getProject());
			boolean hasDiff = false;
			// For an existing entry, setConfs reloads it when the timestamp has moved. For a
			// missing entry, the inner branch creates and loads it. Either reload clears the
			// parsed criteria maps and the cached template list.
			if (projectInfo == null || (hasDiff |= setConfs(base))) {
				if (projectInfo == null) {
					hasDiff |= setConfs(base);
					projectInfo = confs.get(file.getProject());
				}
				if (hasDiff) {
					projectInfo.map.clear();
					projectInfo.templates = null;
				}
				projectInfo = confs.get(file.getProject());
			}
			return projectInfo;
		}
		
		/**
		 * Drops any earlier cache-listener registration before registering again. The workspace
		 * listener receives only POST_CHANGE events, which reach visit through resourceChanged.
		 */
		private void init() {
			if (serviceRegistration != null) {
				serviceRegistration.unregister();
				serviceRegistration = null;
			}
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
			serviceRegistration = Activator.getDefault().getBundle().getBundleContext().registerService(ICacheListener.class, this, null);
			inited = true;	
		}

		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			try {
				event.getDelta().accept(this);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Removes the project's entry and the entries of every project that references it directly
		 * or transitively, since their configuration lists include its tpc files. The dependency
		 * graph itself stays unchanged.
		 */
		private void remove(IProject p, ProjectInfo info) {
			Set<IProject> allImpacted = new HashSet<IProject>();
			getAllDependants(p, allImpacted);
			confs.remove(p);
			for (IProject d : allImpacted)
				confs.remove(d);
		}
		
		/**
		 * Reverse walk over the dependencies. With A referencing B and B referencing C,
		 * getAllDependants(C) adds B, then A. The add check prevents visiting a project twice.
		 */
		private void getAllDependants(IProject p, Set<IProject> res) {
			for (IProject k : dependencies.keySet()) {
				Collection c = dependencies.get(k);
				if (c != null && c.contains(p)) {
					if (res.add(k)) {
						getAllDependants(k, res);
					}
				}
			}
		}

		@Override
		public synchronized boolean visit(IResourceDelta delta) throws CoreException {
			// Returning true only at the root lets the traversal reach projects. Returning false
			// below stops it from descending into files.
			if (delta.getResource().getType() == IResource.ROOT)
				return true;
			if (delta.getResource().getType() == IResource.PROJECT) {
				IProject project = delta.getResource().getProject();
				ProjectInfo inf = confs.get(project);
				if (delta.getKind() == IResourceDelta.REMOVED)
					remove(project, inf);
				else if (delta.getKind() == IResourceDelta.CHANGED ) {
					// An OPEN flag on a project that is now closed invalidates it. A reopen needs
					// nothing, because the entry was already dropped on close.
					if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
						if (!project.isOpen())
							remove(project, inf);
					} else if ((delta.getFlags() & IResourceDelta.DESCRIPTION) != 0) {
						Set<IProject> newReferences = new HashSet<IProject>(Arrays.asList(project.getReferencedProjects()));
						Collection<IProject> curReferences = dependencies.get(project);
						try {
							// Old and new references are compared as sets in both directions. Any
							// difference drops the affected entries and stores the new set, while
							// an equal set leaves the caches untouched.
							if ((curReferences == null && !newReferences.isEmpty()) || 
								(curReferences != null && (!newReferences.containsAll(curReferences) || !curReferences.containsAll(newReferences)))) {
								remove(project, inf);
								dependencies.put(project, newReferences);
							}
						} catch (Exception ex) {
							if (curReferences == null || newReferences == null)
								return false;
							ex.printStackTrace();
						}
					}
				}
			}
			return false;
		}

		@Override
		public void resourceBuildStateChanged(CacheEventResource event) {
		}

		@Override
		public void resourceErrorStateChanged(CacheEventResource event) {
			// An error-state event on a tpc file invalidates the project named by the URI's second
			// segment.
			if (event.getEventType() == CacheEventResource.EventType.ERROR) {
				URI uri = event.getResourceInfo();
				if (uri != null && "tpc".equals(uri.fileExtension())) { //$NON-NLS-1$
					handleTpcChangedInProject(ResourcesPlugin.getWorkspace().getRoot().getProject(URI.decode(uri.segment(1))));
				}
			}
		}

		/**
		 * Tells the cache service which events this listener wants: error events on tpc files
		 * here, and workspace tpc URIs in the overload below.
		 */
		@Override
		public boolean handleEvent(CacheEventResource event) {
			if (event.getEventType() == CacheEventResource.EventType.ERROR) {
				URI uri = event.getResourceInfo();
				if (uri != null && "tpc".equals(uri.fileExtension())) { //$NON-NLS-1$
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean handleEvent(CacheEventURI event) {
			if (event.getModelURI() != null && event.getModelURI().isPlatformResource()  && "tpc".equals(event.getModelURI().fileExtension())) {
				return true;
			}
			return false;
		}

		private synchronized void handleTpcChangedInProject(IProject project) {
			try {
				// Every open project's list includes the global project's tpc files, so a change
				// there clears all entries. Elsewhere only the project and its dependants are
				// dropped, and any failure also clears everything.
				if (!"global".equals(project.getName())) { //$NON-NLS-1$
					remove(project, confs.get(project));
				} else {
						confs.clear();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				confs.clear();
			}
		}

		@Override
		public void handleEventsTriggered() {
		}

		@Override
		public void handleCacheSourceChanged(CacheEventURI event) {
			// When the URI maps to no workspace file, nothing is invalidated.
			IFile file = Util.convertEMFURIToFile(event.getModelURI());
			if (file != null)
				handleTpcChangedInProject(file.getProject());
		}

	}
	
	/**
	 * A single shared tracker, so every caller sees the same per-project cache.
	 */
	static final ConfTracker tracker = new ConfTracker();

	/**
	 * Evaluates a case and, when it matches, collects its templates and
	 * those of its matching sub-cases.
	 */
	private static boolean eval(Case _case, Map<String, String> map, List<Template> result, EObject context) {
		boolean eval = new PropertyEvaluation(_case, map, context).eval();
		if (eval) {
			result.addAll(_case.getTemplate());
			// Sub-cases are evaluated only under a matching parent, and their results are ignored.
			// Each matching sub-case adds its templates after its parent's.
			for (Case cas : _case.getCase())
				eval(cas, map, result, context);
		}
		return eval;
	}

	/**
	 * Returns the referenced templates of the matching cases, ordered by
	 * decreasing proof.
	 */
	private static List<EObject> getTemplate(Map<String, String> map, List<Conf> confs, EObject context) {
		List<EObject> refs = new ArrayList<EObject>();
		// With no criteria and no context nothing is evaluated, and an empty list is returned.
		if ((map == null || map.isEmpty()) && context == null)
			return refs;
		List<Case> cases = new ArrayList<Case>();
		for (Conf _conf: confs)
			cases.addAll(_conf.getCase());
		ArrayList<Template> templates = new ArrayList<Template>();
		for (Case cas : cases)
			eval(cas, map, templates, context);
		// Higher proof comes first. The sort is stable, so proofs 1, 5, 5 become 5, 5, 1 with the
		// two 5s in case order.
		Collections.sort(templates, new Comparator<Template>(){
			@Override
			public int compare(Template first, Template second) {
				if (first.getProof() < second.getProof())
					return 1;
				if (first.getProof() > second.getProof())
					return -1;
				return 0; 
			}});
		for (Template tpl : templates) {
			// A duplicate reference keeps only its first, highest-proof position. A template
			// without a reference is logged as an error and skipped.
			if (!refs.contains(tpl.getRef()))
				if (tpl.getRef() == null) {
					Activator
					.getDefault()
					.getLog()
					.log(new Status(
							IStatus.ERROR,
							"com.zenriza.ui.conf.custom",
							Messages.bind(
									Messages.ConfUtil_4, tpl.getId(), 
									tpl.eResource().getURI().toPlatformString(true)),
									new NullPointerException(
											Messages.ConfUtil_7)));
				} 
				else
					refs.add(tpl.getRef());
		}
		return refs;
	}

	/**
	 * Parses a criteria string such as db=pg;mode=x into {DB=PG, MODE=X}, upper-casing keys and
	 * values. Pairs without exactly one '=', such as a=b=c or flag, add nothing.
	 */
	public static List<EObject> getTemplate(String criteria, EObject base) {
		ProjectInfo projectInfo = tracker.getProjectInfo(base, criteria);
		if (criteria != null) {
			Map<String, String> criteriaMap = null;
			if (criteria != null) {
				criteriaMap = projectInfo.map.get(criteria);
				// A map already parsed for the same criteria string is reused, while an empty one
				// is parsed again.
				if (criteriaMap == null || criteriaMap.isEmpty()) {
					criteriaMap = new HashMap<String, String>();
					String[] entries = criteria.split(";");
					for (String pair : entries) {
						String[] keyValue = pair.split("=");
						if (keyValue.length == 2)
							criteriaMap.put(keyValue[0].toUpperCase(), keyValue[1].toUpperCase());
					}
				}
			} else
				criteriaMap = Collections.emptyMap();
			projectInfo.map.put(criteria, criteriaMap);
		}
		// The list is recomputed when the criteria are null, differ from the last criteria, or the
		// cached list is empty. Otherwise the cached list object itself is returned, so callers
		// share it.
		if (criteria == null || !criteria.equals(projectInfo.lastCriteria) || (projectInfo.templates == null || projectInfo.templates.isEmpty())) {
			// With null criteria no map is stored, so evaluation receives null and relies on the
			// context alone.
			projectInfo.templates = getTemplate(projectInfo.map.get(criteria), projectInfo.confs, base);
			projectInfo.lastCriteria = criteria;
		}
		return projectInfo.templates;
	}

	/**
	 * Collects the URIs of the templates referenced by every case, nested ones included, in all
	 * tpc files found. It loads them into a fresh resource set, apart from the tracker's caches,
	 * and skips unresolved proxies and missing references.
	 */
	public static Collection<URI> getTemplates() {
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.setURIConverter(new InternalResourceURIConverter());
		List<IResource> resources = new ArrayList<IResource>();
		List<URI> internalResourceURI = new ArrayList<URI>();
		for (URI uri : E4InjectorHelper.getService(ICacheService.class)
				.findResourceURI("(.)*.tpc")) {
			if (uri.isPlatformResource()) {
				resources.add(Util.convertEMFURIToFile(uri));
			} else {
				internalResourceURI.add(uri);
			}
		}
		List<IProject> prjsList = new ArrayList<IProject>();
		IProject globalProject = ResourcesPlugin.getWorkspace().getRoot().getProject("global");
		if (globalProject != null && !prjsList.contains(globalProject))
			prjsList.add(globalProject);
		// Projects are gathered in first-seen order with global first. Only existing, open
		// projects of workspace tpc files are added.
		for (IResource r : resources) {
			if (r.getProject().exists() && r.getProject().isOpen()) {
				if (!prjsList.contains(r.getProject()))
					prjsList.add(r.getProject());
			}
		}
		List<Conf> confs = new ArrayList<Conf>();
		for (IProject project : prjsList) {
			for (IResource r : resources) {
				if (project == r.getProject()) {
					IFile fileConf = (IFile) r;
					if (fileConf != null) {
						URI uri = Util.convertIFileToEMFURI(fileConf);
						Conf conf = StbTpcResourceImpl.getConf(uri, resourceSet);
						confs.add(conf);
					}
				}
			}
		}
		for (URI u : internalResourceURI) {
			Conf conf = StbTpcResourceImpl.getConf(u, resourceSet);
			confs.add(conf);
		}
		List<Case> cases = new ArrayList<Case>();
		for (Conf c : confs) {
			for (Case ca : c.getCase()) {
				cases.addAll(getCases(ca));
			}
		}
		Set<URI> templates = new HashSet<URI>();
		for (Case c : cases) {
			for (Template t : c.getTemplate()) {
				if (t.getRef() != null && !t.getRef().eIsProxy())
					templates.add(EcoreUtil.getURI(t.getRef()));
			}
		}
		return templates;
	}

	/**
	 * Flattens a case tree depth-first, parent before children, without evaluating any condition.
	 */
	private static Collection<? extends Case> getCases(Case rootCase) {
		List<Case> collected = new ArrayList<Case>();
		collected.add(rootCase);
		for (Case c : rootCase.getCase())
			collected.addAll(getCases(c));
		return collected;
	}

	/**
	 * Builds a URI from the stored path as it is, so the default global/conf.egc stays a relative
	 * URI.
	 */
	public static URI getEgcURI() {
		return URI.createURI(ConfPreferenceConstants.getString(ConfPreferenceConstants.P_EGC_FILE));
	}

	public static URI getCfcURI() {
		return URI.createURI(ConfPreferenceConstants.getString(ConfPreferenceConstants.P_CFC_FILE));
	}

	/**
	 * Reads the same path as a workspace path. For example, global/conf.cfc becomes
	 * platform:/resource/global/conf.cfc, and false leaves its characters unencoded.
	 */
	public static URI getPlatformCfcURI() {
		return URI.createPlatformResourceURI(ConfPreferenceConstants.getString(ConfPreferenceConstants.P_CFC_FILE), false);
	}

	public static URI getPlatformEgcURI() {
		return URI.createPlatformResourceURI(ConfPreferenceConstants.getString(ConfPreferenceConstants.P_EGC_FILE), false);
	}

}
