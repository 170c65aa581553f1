package com.stambia.md;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.w3c.dom.Node;

/**
 * Stand-in for the host's metadata node: the root object of an XML file ({@code .md} models, {@code .tpl}
 * templates), holding the file's document.
 */
public class MdNode extends EObjectImpl {

    private final Node data;

    MdNode(Node data) {
        this.data = data;
    }

    /** Evaluates the XPath expression as a boolean against the node's document. */
    public boolean evaluateMdBoolean(String xpath) throws XPathExpressionException {
        return (Boolean) XPathFactory.newInstance().newXPath().evaluate(xpath, data, XPathConstants.BOOLEAN);
    }

    /** Reads an XML file as one MdNode. */
    public static class ResourceFactory extends ResourceFactoryImpl {
        @Override
        public Resource createResource(URI uri) {
            return new ResourceImpl(uri) {
                @Override
                protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
                    try {
                        getContents().add(new MdNode(
                                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream)));
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                }
            };
        }
    }
}
