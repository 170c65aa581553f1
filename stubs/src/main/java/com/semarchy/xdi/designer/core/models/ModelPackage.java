package com.semarchy.xdi.designer.core.models;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Stand-in for the host's generated EMF packages: an EPackage built in code, registered under its namespace URI,
 * whose factory creates the model's Java classes, so that EMF reads and writes the models as XMI.
 */
public class ModelPackage extends EPackageImpl {

    private final Map<EClass, Supplier<? extends ModelObject>> classes = new HashMap<>();

    protected ModelPackage(String name, String nsURI) {
        setName(name);
        setNsPrefix(name);
        setNsURI(nsURI);
        setEFactoryInstance(new EFactoryImpl() {
            @Override
            protected EObject basicCreate(EClass eClass) {
                ModelObject object = classes.get(eClass).get();
                object.eSetClass(eClass);
                return object;
            }
        });
        EPackage.Registry.INSTANCE.put(nsURI, this);
    }

    /** A class of the model made by {@code type}; an abstract one when {@code type} is null. */
    protected EClass eClass(String name, Supplier<? extends ModelObject> type, EClass... superTypes) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setAbstract(type == null);
        eClass.getESuperTypes().addAll(Arrays.asList(superTypes));
        getEClassifiers().add(eClass);
        classes.put(eClass, type);
        return eClass;
    }

    protected void attributes(EClass eClass, EClassifier type, String... names) {
        for (String name : names) {
            EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
            attribute.setName(name);
            attribute.setEType(type);
            eClass.getEStructuralFeatures().add(attribute);
        }
    }

    /** A list of contained objects, or a single reference to an object of another file. */
    protected void reference(EClass eClass, String name, EClass type, boolean containment) {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setContainment(containment);
        reference.setUpperBound(containment ? EReference.UNBOUNDED_MULTIPLICITY : 1);
        eClass.getEStructuralFeatures().add(reference);
    }

    /** A data type read and written through the Java class's {@code valueOf(String)} and {@code toString()}. */
    protected EDataType dataType(Class<?> instanceClass) {
        EDataType dataType = EcoreFactory.eINSTANCE.createEDataType();
        dataType.setName(instanceClass.getSimpleName());
        dataType.setInstanceClass(instanceClass);
        getEClassifiers().add(dataType);
        return dataType;
    }
}
