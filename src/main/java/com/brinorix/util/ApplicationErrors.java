package com.brinorix.util;

import org.apache.struts.action.ActionMessages;

/** The messages that a process gives back. */
public class ApplicationErrors extends ActionMessages {
    private static final long serialVersionUID = 1L;
}
