// Apex source as ApexRestANTLRParser reads it: class and inner class declarations with their
// annotations, methods, fields, properties and types. Only signatures are read, so method bodies,
// initializers and field values are skipped as balanced token runs. Keywords are case-insensitive.
grammar Java;

options { caseInsensitive = true; }

compilationUnit
    : classDeclaration* EOF
    ;

classDeclaration
    : modifier* CLASS identifier (EXTENDS type)? (IMPLEMENTS type (',' type)*)? classBody
    ;

classBody
    : '{' classBodyDeclaration* '}'
    ;

classBodyDeclaration
    : classDeclaration
    | methodDeclaration
    | constructorDeclaration
    | propertyDeclaration
    | fieldDeclaration
    | STATIC? block
    | ';'
    ;

methodDeclaration
    : modifier* (type | VOID) identifier formalParameters (block | ';')
    ;

constructorDeclaration
    : modifier* identifier formalParameters block
    ;

formalParameters
    : '(' (formalParameter (',' formalParameter)*)? ')'
    ;

formalParameter
    : FINAL? type identifier
    ;

// A value runs to the ';', so several names share one declaration only without values.
fieldDeclaration
    : modifier* type identifier ('=' skipped | (',' identifier)*) ';'
    ;

propertyDeclaration
    : modifier* type identifier '{' accessor+ '}'
    ;

accessor
    : modifier* (GET | SET) (';' | block)
    ;

modifier
    : annotation
    | PUBLIC | PRIVATE | PROTECTED | GLOBAL | STATIC | FINAL | ABSTRACT | VIRTUAL | OVERRIDE
    | WEBSERVICE | TESTMETHOD | TRANSIENT
    | (WITH | WITHOUT | INHERITED) SHARING
    ;

annotation
    : '@' qualifiedName ('(' (elementValuePair ','?)* ')')?
    ;

elementValuePair
    : identifier '=' elementValue
    ;

elementValue
    : StringLiteral
    | identifier
    | Number
    ;

type
    : qualifiedName typeArguments? (dims+='[' ']')*
    ;

typeArguments
    : '<' type (',' type)* '>'
    ;

qualifiedName
    : identifier ('.' identifier)*
    ;

identifier
    : Identifier
    | GET
    | SET
    | SHARING
    ;

block
    : '{' (block | ~('{' | '}'))* '}'
    ;

skipped
    : (block | ~(';' | '{' | '}'))+
    ;

ABSTRACT   : 'abstract';
CLASS      : 'class';
EXTENDS    : 'extends';
FINAL      : 'final';
GET        : 'get';
GLOBAL     : 'global';
IMPLEMENTS : 'implements';
INHERITED  : 'inherited';
OVERRIDE   : 'override';
PRIVATE    : 'private';
PROTECTED  : 'protected';
PUBLIC     : 'public';
SET        : 'set';
SHARING    : 'sharing';
STATIC     : 'static';
TESTMETHOD : 'testmethod';
TRANSIENT  : 'transient';
VIRTUAL    : 'virtual';
VOID       : 'void';
WEBSERVICE : 'webservice';
WITH       : 'with';
WITHOUT    : 'without';

StringLiteral
    : '\'' (~['\\\r\n] | '\\' .)* '\''
    ;

Number
    : [0-9] [0-9a-z.]*
    ;

Identifier
    : [a-z_] [a-z0-9_]*
    ;

WS
    : [ \t\r\n\u000C]+ -> skip
    ;

COMMENT
    : '/*' .*? '*/' -> skip
    ;

LINE_COMMENT
    : '//' ~[\r\n]* -> skip
    ;

Other
    : .
    ;
