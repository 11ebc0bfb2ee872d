// Cloud functions for the inbox: conversations and messages.
