// Apex source as ApexRestANTLRParser reads it. This first form only splits the source into
// tokens; the declarations the listener reads come with the Apex issue.
grammar Java;

compilationUnit
    : token* EOF
    ;

token
    : Identifier
    | Other
    ;

Identifier
    : [a-zA-Z_] [a-zA-Z0-9_]*
    ;

WS
    : [ \t\r\n\u000C]+ -> skip
    ;

Other
    : .
    ;
