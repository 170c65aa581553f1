/*
 * Evaluates a condition tree to a boolean against a map of configuration properties and an EMF
 * object used as XPath context. The constructor sorts the given level into one of five kinds, and
 * eval() dispatches on that kind. Not, And/Case and Or nodes build a new PropertyEvaluation for
 * each child, with the same map and context, and combine the results recursively. PropertyState
 * and XpathEvaluation leaves test the map or run an XPath expression. A level of any other kind
 * leaves the type at zero, so eval() returns false.
 */
package com.zenriza.ui.conf.custom.tool;

import com.stambia.md.MdNode;
import com.stambia.tpc.And;
import com.stambia.tpc.Case;
import com.stambia.tpc.ILevel;
import com.stambia.tpc.Not;
import com.stambia.tpc.Or;
import com.stambia.tpc.PropertyState;
import com.stambia.tpc.TestMode;
import com.stambia.tpc.XpathEvaluation;

import java.util.Iterator;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Cette classe permet d'évaluer les conditions de propriété et d'expression
 * xPath.
 *
 */
public class PropertyEvaluation {
    private Logger logger = LogManager.getLogger(PropertyEvaluation.class);
    
    /**
     * Type codes stored in type; zero, the field default, means the level matched none of the
     * checks in setType.
     */
    private static final int NOT_TYPE = 1;
    private static final int OR_TYPE = 2;
    private static final int AND_TYPE = 3;
    private static final int PROP_EVAL_TYPE = 5;
    private static final int XPATH_EVAL_TYPE = 6;
    
    boolean enabled;
    
    /** contient le type d'évaluation */
    int type;
    
    /** map des propriétés de la configuration */
    Map<String, String> map;
    
    /**
     * level CFC : Not, Or, And, Case, Properties, XPATH
     */
    private ILevel level;
    
    /** contexte d'évaluation xPath */
    private EObject context;
    
    public PropertyEvaluation(ILevel level, Map<String, String> map, EObject context) {
        this.level = level;
        this.map = map;
        this.context = context;
        setType();
    }
    
    /**
     * The checks run in order, so a level matching several interfaces takes the first kind; a Case
     * is evaluated exactly like an And.
     */
    private void setType() {
        if (level instanceof Not) {
            type = NOT_TYPE;
        } else if (level instanceof And || level instanceof Case) {
            type = AND_TYPE;
        } else if (level instanceof Or) {
            type = OR_TYPE;
        } else if (level instanceof PropertyState) {
            type = PROP_EVAL_TYPE;
        } else if (level instanceof XpathEvaluation) {
            type = XPATH_EVAL_TYPE;
        }
    }
    
    public boolean eval() {
        boolean retour = false;
        switch (type) {
        // A Not node returns true if any child evaluates to false, but still evaluates every
        // child; with no children, or when all children are true, it returns false.
        case NOT_TYPE:
            Iterator<ILevel> it = level.getChildren();
            while (it.hasNext()) {
                ILevel child = it.next();
                PropertyEvaluation _child =
                    new PropertyEvaluation(child, map, context);
                if (!_child.eval()) {
                    // si un evaluateur retourne false le eval() retourne true
                    retour = true;
                }
            }
            break;
        // And stops at the first false child; with no children the loop never runs and the result
        // is true.
        case AND_TYPE:
            boolean failed = false;
            it = level.getChildren();
            while (it.hasNext()) {
                ILevel child = it.next();
                PropertyEvaluation _child =
                    new PropertyEvaluation(child, map, context);
                if (!_child.eval()) {
                    // si un evaluateur retourne false le eval() retourne false
                    failed = true;
                    break; // inutile de continuer
                }
            }
            retour = !failed;
            break;
        // Or stops at the first true child; with no children the result stays false.
        case OR_TYPE:
            it = level.getChildren();
            while (it.hasNext()) {
                ILevel child = it.next();
                PropertyEvaluation _child =
                    new PropertyEvaluation(child, map, context);
                if (_child.eval()) {
                    retour = true;
                    break; // inutile de chercher davantage
                }
            }
            break;
        case PROP_EVAL_TYPE:
            // With no properties every test fails, including EXISTS.
            if (map == null || map.isEmpty()) {
                retour = false;
            } else {
                PropertyState ps = (PropertyState) level;
                // The name and expected value are upper-cased but map entries are not, so map keys
                // must be upper case to be found, and map values must be upper case to compare
                // equal.
                String name = ps.getName().toUpperCase();
                String value =
                    ps.getValue() == null ? null : ps.getValue().toUpperCase();
                
                // A missing mode behaves as EQUALS, and a null or empty value on either side gives
                // false; for example, name env and value prod give true with map {ENV=PROD} and
                // false with {ENV=prod}.
                if (ps.getMode() == null ||
                    ps.getMode().equals(TestMode.EQUALS)) {
                    retour =
                            map.get(name) == null || value == null ? false : value.equals("") || map.get(name).equals("") ? false : map.get(name).equals(value);
                } else if (ps.getMode().equals(TestMode.CONTAINS)) {
                    // gestion des listes (dans ce cas il faut que le nom
                    // de PS se termine par "LIST", sans tenir compte de la casse)
                    if (name != null && name.endsWith("LIST")) {
                        retour = false;
                        // The stored value is split on the pipe character, and each element is
                        // compared exactly with the upper-cased expected value; for example, A|B|C
                        // with expected value b matches B.
                        String s = map.get(name);
                        if (s != null) {
                            // si la conf contient |, il s'agit d'une
                            // "liste"
                            String[] ss = s.split("\\|");
                            for (String v : ss) {
                                if (v.equals(value)) {
                                    retour = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Names not ending in LIST use a plain substring test, which is also false
                        // when either side is null or empty.
                        retour =
                                map.get(name) != null && value != null &&
                                !value.equals("") && !map.get(name).equals("") ?
                                map.get(name).contains(value) : false;
                    }
                } else if (ps.getMode().equals(TestMode.EXISTS)) {
                    // EXISTS checks only the key, so a key mapped to an empty string still counts.
                    retour = map.containsKey(name);
                }
            }
            break;
        case XPATH_EVAL_TYPE:
            // XPath conditions are evaluated only on an MdNode context; any other context, or
            // null, yields false.
            if (context instanceof MdNode) {
                XpathEvaluation xe = (XpathEvaluation) level;
                xe.getName().toUpperCase();
                String expression = xe.getXpathExpression();
                retour = false;
                try {
                    retour =
                            ((MdNode) context).evaluateMdBoolean(expression);
                } catch (XPathExpressionException e) {
                    // An invalid expression yields false, and it is logged at error level only
                    // when debug logging is enabled.
                    if (logger.isDebugEnabled()) {
                        logger.error("Failed to evaluate xPathExpression {} on {}", expression, EcoreUtil.getURI(context), e);
                    }
                }
            } else {
                retour = false;
            }
            break;
        }
        
        return retour;
    }
    
}
