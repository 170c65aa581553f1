/*
 * Tests the template provider against three projects: p1 holds the model and references p2, and
 * global is always included. Each project's conf.tpc has cases whose conditions are checked
 * against the criteria string and the model, and the provider returns the matching templates'
 * URIs. Each URI appears once and they are sorted by decreasing proof. The tests then change the
 * workspace, through a cache event, an edited file and a changed project reference, and check that
 * the result follows.
 */
package com.zenriza.ui.conf.custom.tool;

import static com.zenriza.ui.conf.custom.TestSupport.deleteProjects;
import static com.zenriza.ui.conf.custom.TestSupport.waitFor;
import static com.zenriza.ui.conf.custom.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.semarchy.xdi.designer.core.services.ICacheService;
import com.semarchy.xdi.designer.core.services.ITemplateProvider;
import com.semarchy.xdi.designer.core.services.cache.CacheEventURI;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.zenriza.ui.conf.custom.Messages;
import com.zenriza.ui.custom.out.emf.SharingReadOnlyEditingDomainFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The templates of the .tpc files of a model's project, its references and global. */
public class TemplateProviderTest {

    /**
     * Matches db oracle or db2 and gives ora at proof 20; the nested case adds full at proof 30
     * only when mode=full holds as well.
     */
    private static final String OR_CASE = "<case><condition xsi:type='tpc:Or'>"
            + "<condition xsi:type='tpc:PropertyState' name='db' value='oracle'/>"
            + "<condition xsi:type='tpc:PropertyState' name='db' value='db2'/></condition>"
            + "<template id='ora' proof='20' ref='ora.tpl#/'/>"
            + "<case><condition xsi:type='tpc:PropertyState' name='mode' value='full'/>"
            + "<template id='full' proof='30' ref='full.tpl#/'/></case></case>";
    /**
     * Holds when the model is a table: again points to ora.tpl a second time at a lower proof,
     * lost points to a file that is never written, and noref has no ref.
     */
    private static final String XPATH_CASE = "<case>"
            + "<condition xsi:type='tpc:XpathEvaluation' name='table' xpathExpression=\"/model/@type='table'\"/>"
            + "<template id='again' proof='10' ref='ora.tpl#/'/><template id='lost' proof='1' ref='missing.tpl#/'/>"
            + "<template id='noref' proof='2'/></case>";

    private final ITemplateProvider provider = E4InjectorHelper.getService(ITemplateProvider.class);
    private EObject model;

    private static String tpc(String cases) {
        return "<tpc:Conf xmlns:tpc='http://www.stambia.com/tpc' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + cases + "</tpc:Conf>";
    }

    @BeforeEach
    public void threeProjects() throws Exception {
        write("global/conf.tpc", tpc("<case><condition xsi:type='tpc:PropertyState' name='db' value='oracle'/>"
                + "<template id='load' proof='5' ref='load.tpl#/'/></case>"));
        write("p1/conf.tpc", tpc(OR_CASE + XPATH_CASE));
        // p2's template at proof 15 applies unless mode is delta.
        write("p2/conf.tpc", tpc("<case><condition xsi:type='tpc:Not'>"
                + "<condition xsi:type='tpc:PropertyState' name='mode' value='delta'/></condition>"
                + "<template id='p2' proof='15' ref='p2.tpl#/'/></case>"));
        // missing.tpl is deliberately left out of this list.
        for (String template : List.of("global/load.tpl", "p1/ora.tpl", "p1/full.tpl", "p2/p2.tpl")) {
            write(template, "<template/>");
        }
        // p1 references p2, so p2's cases count for p1's model.
        references("p2");
        // The model is loaded through the shared resource set, and it is the root of p1/model.md.
        model = SharingReadOnlyEditingDomainFactory.getSharedResourceSet()
                .getResource(URI.createPlatformResourceURI(write("p1/model.md", "<model type='table'/>")
                        .getFullPath().toString(), true), true).getContents().get(0);
        ICacheService cache = E4InjectorHelper.getService(ICacheService.class);
        // Waits until the host's cache is initialised and has indexed the model.
        waitFor("the cache", () -> cache.isInit() && cache.findResourceURI(".*model.md").size() == 1);
    }

    private static void references(String... projects) throws Exception {
        IProject p1 = ResourcesPlugin.getWorkspace().getRoot().getProject("p1");
        IProjectDescription description = p1.getDescription();
        description.setReferencedProjects(List.of(projects).stream()
                .map(ResourcesPlugin.getWorkspace().getRoot()::getProject).toArray(IProject[]::new));
        p1.setDescription(description, null);
    }

    @AfterEach
    public void clean() throws Exception {
        deleteProjects();
    }

    private List<String> templates(String criteria) {
        return provider.getTemplate(criteria, model).stream().map(t -> EcoreUtil.getURI(t).toString())
                .collect(Collectors.toList());
    }

    private static String uri(String path) {
        // Builds the platform URI plus root fragment that EcoreUtil.getURI gives for a template,
        // e.g. "platform:/resource/p1/ora.tpl#/".
        return "platform:/resource/" + path + "#/";
    }

    @Test
    public void givesTheMatchingTemplatesOnceHighestProofFirstAndFollowsTheWorkspace() throws Exception {
        // With db=db2 and mode=delta: the Or case gives ora (20) and the XPath case gives again,
        // which repeats ora and is dropped, plus lost (1); p2's Not fails and global needs oracle.
        assertEquals(List.of(uri("p1/ora.tpl"), uri("p1/missing.tpl")), templates("db=db2;mode=delta"));
        // Sorted by proof: full 30, ora 20, p2 15, load 5, missing 1.
        assertEquals(List.of(uri("p1/full.tpl"), uri("p1/ora.tpl"), uri("p2/p2.tpl"), uri("global/load.tpl"),
                uri("p1/missing.tpl")), templates("db=oracle;mode=full"));
        // a .tpc change that the host's cache reports in p2 drops p1, which references p2
        ConfUtil.tracker.handleCacheSourceChanged(new CacheEventURI(URI.createPlatformResourceURI("p2/conf.tpc", true)));
        // p1 is no longer among the tracker's cached projects after the event.
        assertFalse(ConfUtil.tracker.confs.containsKey(ResourcesPlugin.getWorkspace().getRoot().getProject("p1")));
        // Emptying global drops load (5) from the next result.
        write("global/conf.tpc", tpc(""));
        assertEquals(List.of(uri("p1/full.tpl"), uri("p1/ora.tpl"), uri("p2/p2.tpl"), uri("p1/missing.tpl")),
                templates("db=oracle;mode=full"));
        // Removing all references drops p2's template.
        references();
        assertEquals(List.of(uri("p1/full.tpl"), uri("p1/ora.tpl"), uri("p1/missing.tpl")),
                templates("db=oracle;mode=full"));
    }

    @Test
    public void listsEveryResolvedTemplate() {
        // Only resolved templates are listed: missing.tpl does not exist, and ora.tpl appears once
        // even though it is referenced twice.
        assertEquals(Set.of(uri("global/load.tpl"), uri("p1/ora.tpl"), uri("p1/full.tpl"), uri("p2/p2.tpl")),
                provider.getTemplateURI().stream().map(URI::toString).collect(Collectors.toSet()));
    }

    @Test
    public void subCasesCountOnlyUnderAMatchingCaseAndATemplateWithoutRefIsLogged() {
        List<String> logged = new ArrayList<>();
        ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
        Platform.addLogListener(listener);
        try {
            // Without a db criterion the Or case fails, so its full sub-case does not count even
            // though mode=full; p2 (15) and the XPath case's ora (10) and missing (1) remain.
            assertEquals(List.of(uri("p2/p2.tpl"), uri("p1/ora.tpl"), uri("p1/missing.tpl")), templates("mode=full"));
            // The template without a ref is logged with its id and its .tpc path.
            assertTrue(logged.contains(Messages.bind(Messages.ConfUtil_4, "noref", "/p1/conf.tpc")));
        } finally {
            Platform.removeLogListener(listener);
        }
    }
}
