/*
 * Tests the rules PropertyEvaluation applies to the conditions of a tpc Case. Each check parses a
 * small Case document in a fresh resource set and evaluates it against fixed criteria. The
 * criteria keys and values are upper case while the conditions use lower case, so every match also
 * checks that case is ignored. The XPath test loads a metadata model as the evaluation context.
 */
package com.zenriza.ui.conf.custom.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.stambia.md.MdNode;
import com.stambia.tpc.ILevel;
import com.stambia.tpc.TpcPackage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;

/** The rules of the conditions of a case. */
public class PropertyEvaluationTest {

    /**
     * DBLIST holds a list separated by '|', and EMPTY is present but has an empty value.
     */
    private static final Map<String, String> CRITERIA = Map.of("DB", "ORACLE12", "DBLIST", "ORACLE|DB2", "EMPTY", "");

    /** The case made of the conditions, evaluated as an And over them. */
    private static boolean eval(String conditions, Map<String, String> criteria, EObject context) throws IOException {
        // The URI's .tpc extension and the TPC namespace let EMF parse the text into a Case.
        Resource resource = new ResourceSetImpl().createResource(URI.createURI("test.tpc"));
        resource.load(bytes("<tpc:Case xmlns:tpc='" + TpcPackage.eINSTANCE.getNsURI()
                + "' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>" + conditions + "</tpc:Case>"), null);
        return new PropertyEvaluation((ILevel) resource.getContents().get(0), criteria, context).eval();
    }

    private static ByteArrayInputStream bytes(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String property(String name, String value, String mode) {
        return "<condition xsi:type='tpc:PropertyState' name='" + name + "' value='" + value + "' mode='" + mode + "'/>";
    }

    private static void check(boolean expected, String conditions) throws IOException {
        assertEquals(expected, eval(conditions, CRITERIA, null), conditions);
    }

    @Test
    public void eachModeOfAProperty() throws IOException {
        // EQUALS compares the whole value without regard to case, and an empty value never
        // matches, even against an empty criterion.
        check(true, property("db", "oracle12", "EQUALS"));
        check(false, property("db", "oracle", "EQUALS"));
        check(false, property("empty", "", "EQUALS"));
        // CONTAINS matches a substring ("oracle" in "ORACLE12"); an empty value or a missing name
        // is false.
        check(true, property("db", "oracle", "CONTAINS"));
        check(false, property("db", "", "CONTAINS"));
        check(false, property("missing", "oracle", "CONTAINS"));
        // For a list value, CONTAINS matches whole items: "db2" is an item of "ORACLE|DB2", but
        // "ora" is only a part of one.
        check(true, property("dbList", "db2", "CONTAINS"));
        check(false, property("dbList", "ora", "CONTAINS"));
        // EXISTS only checks whether the name is present, so EMPTY counts while a missing name, or
        // an empty criteria map, does not.
        check(true, property("empty", "", "EXISTS"));
        check(false, property("missing", "", "EXISTS"));
        assertEquals(false, eval(property("db", "", "EXISTS"), Map.of(), null));
    }

    @Test
    public void andOrAndNotOverSeveralChildren() throws IOException {
        String yes = property("db", "oracle", "CONTAINS");
        String no = property("db", "db2", "CONTAINS");
        // With no conditions the And is true; yes plus no is false.
        check(true, "");
        check(false, yes + no);
        // Or holds if any child holds, and an Or with no children is false.
        check(true, "<condition xsi:type='tpc:Or'>" + no + yes + "</condition>");
        check(false, "<condition xsi:type='tpc:Or'/>");
        // Not negates the And of its children: yes plus no gives true, yes plus yes gives false,
        // and no children (an And that is true) gives false.
        check(true, "<condition xsi:type='tpc:Not'>" + yes + no + "</condition>");
        check(false, "<condition xsi:type='tpc:Not'>" + yes + yes + "</condition>");
        check(false, "<condition xsi:type='tpc:Not'/>");
    }

    @Test
    public void xpathNeedsAMetadataNodeAndABadExpressionIsFalse() throws IOException {
        // The context is the root node of a metadata model.
        Resource md = new MdNode.ResourceFactory().createResource(URI.createURI("test.md"));
        md.load(bytes("<model type='table'/>"), null);
        EObject node = md.getContents().get(0);
        String xpath = "<condition xsi:type='tpc:XpathEvaluation' name='x' xpathExpression=\"%s\"/>";
        assertEquals(true, eval(String.format(xpath, "/model/@type='table'"), CRITERIA, node));
        assertEquals(false, eval(String.format(xpath, "/model/@type='view'"), CRITERIA, node));
        // An EClass is not a metadata node, so even a matching expression is false.
        assertEquals(false, eval(String.format(xpath, "/model/@type='table'"), CRITERIA, md.getContents().get(0).eClass()));
        // An expression that does not parse gives false instead of throwing.
        assertEquals(false, eval(String.format(xpath, "/model/[bad"), CRITERIA, node));
    }
}
