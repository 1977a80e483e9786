/*
 * Supplies Hibernate's current session by keeping one session per context instance, shared by
 * every caller with no thread binding.
 */
package com.garverel.commun;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.context.spi.CurrentSessionContext;
import org.hibernate.engine.spi.SessionFactoryImplementor;

/**
 * Contexte de session Hibernate fournissant une session unique,
 * réutilisée tant qu'elle est ouverte et recréée sinon.
 */
public class SingletonCurrentSessionContext implements CurrentSessionContext {

    private Session session;
    private final SessionFactoryImplementor implementor;

    public SingletonCurrentSessionContext(final SessionFactoryImplementor implementor) {
        this.implementor = implementor;
    }

    @Override
    public Session currentSession() throws HibernateException {
        // Opens a new session from the factory when none exists yet or the previous one was
        // closed.
        if (session == null || !session.isOpen()) {
            session = newSession();
        }
        return session;
    }

    public Session newSession() {
        return implementor.openSession();
    }
}
