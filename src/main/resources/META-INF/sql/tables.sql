create table Participation_Call (
	callId BIGINT not null primary key,
	companyId BIGINT,
	groupId BIGINT,
	userId BIGINT,
	createDate TIMESTAMP null,
	name VARCHAR(255) null,
	year INTEGER,
	assetVocabularyId BIGINT,
	otherAssetVocabularyIds VARCHAR(255) null,
	statusProposalDefault INTEGER,
	sender BOOLEAN,
	emailSender VARCHAR(255) null,
	emailSenderName VARCHAR(255) null,
	locationRequired BOOLEAN,
	locationMandatory BOOLEAN
);

create table Participation_Citizen (
	citizenId BIGINT not null primary key,
	companyId BIGINT,
	groupId BIGINT,
	userId BIGINT,
	createDate TIMESTAMP null,
	name VARCHAR(255) null,
	surname VARCHAR(255) null,
	nif VARCHAR(75) null,
	birthDate TIMESTAMP null,
	phone VARCHAR(75) null,
	email VARCHAR(255) null,
	newsletter BOOLEAN,
	typeSettings VARCHAR(4000) null
);

create table Participation_Proposal (
	proposalId BIGINT not null primary key,
	companyId BIGINT,
	groupId BIGINT,
	userId BIGINT,
	createDate TIMESTAMP null,
	citizenId BIGINT,
	callId BIGINT,
	categoryId BIGINT,
	title VARCHAR(1000) null,
	description VARCHAR(4000) null,
	location VARCHAR(75) null,
	status INTEGER,
	statusText VARCHAR(1000) null,
	published BOOLEAN,
	technicianTitle VARCHAR(1000) null,
	technicianDescription VARCHAR(4000) null,
	technicianAmount VARCHAR(75) null,
	technicianImage VARCHAR(255) null,
	likeCount INTEGER,
	voteCount INTEGER
);

create table Participation_DocumentEntry (
	documentEntryId BIGINT not null primary key,
	companyId BIGINT,
	groupId BIGINT,
	userId BIGINT,
	createDate TIMESTAMP null,
	classNameId BIGINT,
	classPK BIGINT,
	name VARCHAR(255) null,
	fileEntryId BIGINT
);

create table Participation_Like (
	likeId BIGINT not null primary key,
	companyId BIGINT,
	groupId BIGINT,
	userId BIGINT,
	createDate TIMESTAMP null,
	callId BIGINT,
	proposalId BIGINT,
	nif VARCHAR(75) null,
	birthDate TIMESTAMP null,
	ip VARCHAR(75) null,
	typeSettings VARCHAR(4000) null
);

create table Participation_Vote (
	voteId BIGINT not null primary key,
	companyId BIGINT,
	groupId BIGINT,
	userId BIGINT,
	createDate TIMESTAMP null,
	callId BIGINT,
	proposalId BIGINT,
	nif VARCHAR(75) null,
	birthDate TIMESTAMP null,
	ip VARCHAR(75) null,
	name VARCHAR(255) null,
	surname VARCHAR(255) null,
	phone VARCHAR(75) null,
	address VARCHAR(255) null,
	gender INTEGER,
	quantity INTEGER,
	typeSettings VARCHAR(4000) null
);

create table Participation_Prop_Cat (
	proposalId BIGINT not null,
	assetCategoryId BIGINT not null,
	primary key (proposalId, assetCategoryId)
);
