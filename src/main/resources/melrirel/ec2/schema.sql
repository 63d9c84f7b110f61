-- Tables of the tournament tools (melrirel.ec2), as their stores read and write them.
CREATE TABLE IF NOT EXISTS teams (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL UNIQUE
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS bots (
    round_id INT NOT NULL,
    team_id INT NOT NULL,
    s3_key VARCHAR(255),
    log TEXT
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS matches (
    team1_id INT NOT NULL,
    team2_id INT NOT NULL,
    team3_id INT NOT NULL,
    round_id INT NOT NULL,
    team1bankroll INT,
    team2bankroll INT,
    team3bankroll INT,
    status VARCHAR(20),
    worker_id VARCHAR(255),
    completed DATETIME,
    handlog VARCHAR(255),
    errorlog VARCHAR(255),
    dumpTeam1 VARCHAR(255),
    dumpTeam2 VARCHAR(255),
    dumpTeam3 VARCHAR(255),
    PRIMARY KEY (team1_id, team2_id, team3_id, round_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS locks (
    team_id INT NOT NULL,
    round_id INT NOT NULL,
    bot1 VARCHAR(255),
    bot2 VARCHAR(255),
    bot3 VARCHAR(255),
    UNIQUE KEY (team_id, round_id)
) ENGINE=InnoDB;
