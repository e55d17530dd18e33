-- MariaDB: fnGetAutoID2(name, count) adds count to the name's KeyGenerator row
-- and returns the new LastSequenceNumber, the last value of the reserved range.
DELIMITER $$
DROP FUNCTION IF EXISTS fnGetAutoID2$$
CREATE FUNCTION fnGetAutoID2(p_name VARCHAR(100), p_count INT) RETURNS INT
MODIFIES SQL DATA
BEGIN
    UPDATE KeyGenerator SET LastSequenceNumber = LAST_INSERT_ID(LastSequenceNumber + p_count)
        WHERE TableName = p_name;
    IF ROW_COUNT() = 0 THEN
        RETURN NULL;
    END IF;
    RETURN LAST_INSERT_ID();
END$$
DELIMITER ;
