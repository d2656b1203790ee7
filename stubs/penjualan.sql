-- Sample sales table for the queries in stubs/etax.properties, taken by MariaDB and PostgreSQL alike.
DROP TABLE IF EXISTS penjualan;
CREATE TABLE penjualan (tgl_transaksi DATE, keterangan VARCHAR(100), jumlah INT, disc INT, harga INT, qty INT, kode_item VARCHAR(20));
INSERT INTO penjualan VALUES (CURRENT_DATE, 'Nasi & Ayam Goreng', 50000, 0, 25000, 2, 'M001');
INSERT INTO penjualan VALUES (CURRENT_DATE, 'Es Teh', 10000, 1000, 5000, 2, 'D001');
INSERT INTO penjualan VALUES ('2026-11-29', 'Sate Kambing', 45000, 0, 45000, 1, 'M002');
INSERT INTO penjualan VALUES ('2026-11-30', 'Soto Ayam', 60000, 5000, 20000, 3, 'M003');
INSERT INTO penjualan VALUES ('2026-11-30', 'Kopi Tubruk', 8000, 0, 8000, 1, 'D002');
