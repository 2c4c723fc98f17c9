-- The FanTango database: the tables the beans read and write, with a few sample rows.
-- The server runs with lower_case_table_names=1 (the code names FanTango.FT_CUSTOMER and fantango.ft_movie).
CREATE DATABASE IF NOT EXISTS FanTango;
USE FanTango;

CREATE TABLE FT_CUSTOMER (
  Username VARCHAR(50) NOT NULL PRIMARY KEY,
  Password VARCHAR(100) NOT NULL,
  Email    VARCHAR(100) NOT NULL,
  FName    VARCHAR(50) NOT NULL,
  LName    VARCHAR(50) NOT NULL,
  JoinDate DATETIME NOT NULL,
  Active   INT NOT NULL
);

CREATE TABLE FT_THEATER (
  ID   INT NOT NULL PRIMARY KEY,
  Name VARCHAR(100) NOT NULL
);

CREATE TABLE FT_ROOM (
  ID        INT NOT NULL PRIMARY KEY,
  TheaterID INT NOT NULL,
  Name      VARCHAR(50) NOT NULL,
  Seats     INT NOT NULL
);

CREATE TABLE FT_MOVIE (
  ID     INT NOT NULL PRIMARY KEY,
  Title  VARCHAR(100) NOT NULL,
  Length INT NOT NULL
);

CREATE TABLE FT_SHOWING (
  ID      INT NOT NULL PRIMARY KEY,
  RoomID  INT NOT NULL,
  MovieID INT NOT NULL,
  Date    DATE NOT NULL,
  Time    TIME NOT NULL,
  Sold    INT NOT NULL DEFAULT 0
);

CREATE TABLE FT_ORDER (
  ID        INT NOT NULL PRIMARY KEY,
  Customer  VARCHAR(50) NOT NULL,
  Date      DATE NOT NULL,
  Time      TIME NOT NULL,
  ShowingID INT NOT NULL,
  Tickets   INT NOT NULL,
  Cancelled INT NOT NULL DEFAULT 0
);

INSERT INTO FT_THEATER VALUES
  (1, 'Downtown Cinema'),
  (2, 'Riverside Theater'),
  (3, 'Hilltop Drive-In');

INSERT INTO FT_ROOM VALUES
  (1, 1, 'Room 1', 200),
  (2, 1, 'Room 2', 50),
  (3, 2, 'Screen A', 120),
  (4, 3, 'Lot', 80);

INSERT INTO FT_MOVIE VALUES
  (1, 'Casablanca', 102),
  (2, 'The Third Man', 104),
  (3, 'Metropolis', 153),
  (4, 'Vertigo', 128);

INSERT INTO FT_SHOWING VALUES
  (1, 1, 1, '2027-01-15', '12:00:00', 0),
  (2, 1, 1, '2027-01-15', '19:45:00', 10),
  (3, 2, 2, '2027-01-15', '14:30:00', 50),
  (4, 2, 2, '2027-01-15', '22:00:00', 0),
  (5, 1, 3, '2027-01-16', '00:15:00', 0),
  (6, 3, 4, '2027-01-15', '09:30:00', 0),
  (7, 3, 1, '2027-01-16', '18:00:00', 5);
