-- Sample data of the README example; datasource.xml runs it on each connection (INIT=RUNSCRIPT).
CREATE TABLE IF NOT EXISTS SALES(ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT INT);
INSERT INTO SALES SELECT * FROM (VALUES
    (1, 'East', 120), (2, 'West', 80), (3, 'East', 45), (4, 'North', 60),
    (5, 'West', 150), (6, 'North', 30), (7, 'East', 75)
) WHERE NOT EXISTS (SELECT 1 FROM SALES);
