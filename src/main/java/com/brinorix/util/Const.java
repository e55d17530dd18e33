package com.brinorix.util;

import java.math.BigDecimal;
import java.sql.Date;

/** Constants shared across the back end. */
public class Const {
    /** The id of the primary organisation, and the number one. */
    public static final Integer UNO = Integer.valueOf(1);
    public static final Integer ZERO = Integer.valueOf(0);
    /** The end date of a record that has no end. */
    public static final Date HIGH_DATE = Date.valueOf("9999-12-31");
    public static final BigDecimal BDZERO = BigDecimal.ZERO;
}
